// Stand-in for the host platform's listener of each file that a producer has written, with its documents.
package com.priretec.courier.format.handler;

import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

public interface IDocListWriteHandler {

	/**
	 * Документы docs от sender для receiver записаны в файл fileName.
	 */
	void docListWrited(List<Doc> docs, Org sender, Org receiver, String fileName) throws Exception;
}
