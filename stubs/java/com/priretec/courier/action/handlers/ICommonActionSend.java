// Stand-in for the host platform's send check of a module: whether a document is ready to be moved for sending.
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.ProcessResult;

public interface ICommonActionSend {

	/**
	 * Проверка документа перед отправкой: null - документ готов, иначе причина отказа.
	 */
	ProcessResult checkDoc(Doc doc);
}
