// Stand-in for the host platform's sign format of the old exchange format: signed data with a first line.
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;

public interface ILegacyDocSignFormat {

	/**
	 * Подписываемые данные документа doc с первой строкой firstLine.
	 */
	byte[] getDocContent(Doc doc, String firstLine) throws Exception;

	/**
	 * Первая строка подписываемых данных документа doc.
	 */
	String getFirstLine(Doc doc) throws Exception;
}
