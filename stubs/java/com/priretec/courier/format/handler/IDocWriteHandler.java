// Stand-in for the host platform's listener of each document that a producer has written into a file.
package com.priretec.courier.format.handler;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

public interface IDocWriteHandler {

	/**
	 * Документ doc от sender для receiver записан в файл fileName.
	 */
	void docWrited(Doc doc, Org sender, Org receiver, String fileName) throws Exception;
}
