/*
 * Contract for filling a named table of a document from an MNSParser and a node list: init sets
 * up, and execute runs and may throw.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.NodeList;

public interface InFillDocTableProcedure {
	public void init(Doc doc, MNSParser mnsParser,NodeList NL,String tableName, IProgressIndicator progressIndicato);
	
	public void execute() throws Exception;
}
