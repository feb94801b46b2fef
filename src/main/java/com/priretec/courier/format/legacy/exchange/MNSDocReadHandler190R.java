/*
 * Wraps another read handler. Successful reads are passed on only for documents not created as
 * informational. Failed reads are always passed on.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.util.List;

/*
 * Обработчик будет вызываться только для документов, не являющихся информационными.
 */
public class MNSDocReadHandler190R implements IDocReadHandler {

	private IDocReadHandler rh;

	public MNSDocReadHandler190R(IDocReadHandler docReadHandler) {
		this.rh = docReadHandler;
	}

	@Override
	public void docReaded(Doc doc) throws Exception {
		// An informational document is dropped silently here, and the wrapped handler never sees
		// it.
		if (!doc.isInfoCreated()) {
			rh.docReaded(doc);
		}
	}

	@Override
	public void badDocReaded(Doc doc, List<Exception> causeErrors) throws Exception {
		rh.badDocReaded(doc, causeErrors);
	}
}
