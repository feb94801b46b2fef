// Stand-in for the host platform's document sign format: the bytes of a document that a signature covers.
package com.priretec.courier.format.sign;

import com.priretec.courier.doc.Doc;

public interface IDocSignFormat {

	/**
	 * Данные документа doc, которые подписываются.
	 */
	byte[] getDocContent(Doc doc) throws Exception;
}
