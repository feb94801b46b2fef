/*
 * Contract for a step set up by init with an MNSParser and a node list, whose execute returns a
 * String.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill.proc;

import com.priretec.courier.exchange.check.parser.MNSParser;

import org.w3c.dom.NodeList;

public interface InFillDocFieldProcedure {		
	abstract public void init(MNSParser mns_parser, NodeList modeList);
			
	abstract public String execute();		
}
