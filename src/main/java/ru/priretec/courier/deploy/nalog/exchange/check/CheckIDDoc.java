/*
 * Rejects a report when any payer's document id is blank or already known to IdDoc, stopping at
 * the first failing payer; no payers means it passes. The inherited ИдФайл check is replaced, not
 * run.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.mns.doc.MNSPayer;

import ru.priretec.courier.deploy.util.IdDoc;

public class CheckIDDoc extends CheckIDFile {

	@Override
	public String check() throws Exception {
		for (final MNSPayer payer : parser.getMNSDocument().getPayers()) {
			final String docId = payer.getDocId();
			if (docId == null || docId.trim().isEmpty()) {
				return "Неверно заполнено значение параметра ИдДок в файле отчетности";
			}
			
			if (IdDoc.getID(docId) != -1) {
				return "Файл с ИдДок: " + docId + " импортировался ранее.";
			}
		}
		return null;
	}
}
