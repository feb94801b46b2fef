/*
 * Supplies fixed exchange and transaction type strings for the answer document. It also links that
 * answer to every registry document in the list and then to the main document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.model.CommonUtils;

import java.util.List;

public class MNSFileFormatProtocolInput2NDFL190R extends MNSFileFormatMain190R {
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "Сведения2НДФЛ";
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "ИзвещениеРезультатПриемаНП";
	}

	@Override
	public void createLinks(Doc mainDoc, List<Doc> jeDocuments, Doc answerDoc) throws Exception {
		for (Doc doc : jeDocuments) {
			// Type names are compared ignoring case, and each match gets its own link. The main
			// document is linked after the loop even when nothing matched.
			if (doc.getType().getSystemName().equalsIgnoreCase("MNS_REESTR_2NDFL")) {
				CommonUtils.createLink(answerDoc, doc);
			}
		}
		CommonUtils.createLink(answerDoc, mainDoc);
	}
}
