// Stand-in for the host platform's task that checks the signatures of documents and reports each unsigned document and bad signature to its listeners.
package com.priretec.courier.action.multiaction;

import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.util.CommonCryptoUtil;

public class DocSignCheckTask {

	private final List<IProcessListener> listeners = new ArrayList<IProcessListener>();

	public void addProcessListener(IProcessListener listener) {
		listeners.add(listener);
	}

	/**
	 * Проверяет подписи документов (CommonCryptoUtil.checkDocSign); неподписанный документ и
	 * каждая неверная подпись - ошибка registerTaskError(ProcessResult) слушателям, сбой
	 * проверки - registerTaskError(String, Exception).
	 *
	 * @param keyManager ищет сертификаты подписавших, которых нет в подписях
	 */
	public void checkDocList(SessionKeyManager keyManager, List<Doc> docList) {
		for (Doc doc : docList) {
			try {
				CommonCryptoUtil.checkDocSign(doc, keyManager);
				boolean signed = false;
				for (ISignInfo signInfo : doc.getContent().getSigns()) {
					signed = true;
					SignInfo info = (SignInfo) signInfo;
					if (!info.isValid()) {
						SignKey key = info.getSignKey();
						fire(new ProcessResult(doc, "Документ \"" + doc.getName() + "\": подпись"
								+ (key == null ? "" : " " + key.getName()) + " не прошла проверку: " + info.getCheckResult()));
					}
				}
				if (!signed)
					fire(new ProcessResult(doc, "Документ \"" + doc.getName() + "\" не подписан"));
			} catch (Exception e) {
				for (IProcessListener listener : listeners)
					listener.registerTaskError("Ошибка проверки подписей документа \"" + doc.getName() + "\"", e);
			}
		}
	}

	private void fire(ProcessResult result) {
		for (IProcessListener listener : listeners)
			listener.registerTaskError(result);
	}
}
