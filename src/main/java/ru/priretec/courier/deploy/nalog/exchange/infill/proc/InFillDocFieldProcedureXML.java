/*
 * Same two-call contract as the MNSParser variant, except that init takes an MNSXMLParser; execute
 * returns a String.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.parser.MNSXMLParser;

import org.w3c.dom.NodeList;

public interface InFillDocFieldProcedureXML {
	abstract public void init(MNSXMLParser mnsXMLParser,NodeList modeList);
	
	abstract public String execute();
}
