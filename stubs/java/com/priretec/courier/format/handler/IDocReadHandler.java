// Stand-in for the host platform's listener of the documents that a format's reader reads.
package com.priretec.courier.format.handler;

import java.util.List;

import com.priretec.courier.doc.Doc;

public interface IDocReadHandler {

	/**
	 * Документ прочитан.
	 */
	void docReaded(Doc doc) throws Exception;

	/**
	 * Документ прочитан с ошибками causeErrors.
	 */
	void badDocReaded(Doc doc, List<Exception> causeErrors) throws Exception;
}
