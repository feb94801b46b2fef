/*
 * Same init-then-execute table contract, except that init also takes a document type string and an
 * MNSXMLParser instead of an MNSParser.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

public interface InFillDocTableProcedureXML {
	public void init(Doc doc,String docType,MNSXMLParser mnsxmlParser,NodeList NL,String tableName, IProgressIndicator progressIndicator);
	
	public void execute() throws Exception;
}
