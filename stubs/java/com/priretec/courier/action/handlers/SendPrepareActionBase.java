// Stand-in for the host platform's send preparation; a module refines it with SendPrepareAction<module> (main documents, their data, how the data is signed).
package com.priretec.courier.action.handlers;

import java.security.Signature;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.ProcessResult;

/**
 * Подготовка к отправке: документ проверяется (checkDoc), затем данные главного документа
 * подписываются ключом каждой его подписи (getSignContent) и подпись проверяется сертификатом
 * ключа. Так до отправки открываются закрытые ключи подписантов (пароли запрашиваются один раз за
 * сессию) и проверяется, что ключи и сертификаты документа годны для отправки.
 */
public class SendPrepareActionBase implements ICommonActionSend {

	/**
	 * Главный ли документ (его данные подписываются при подготовке); без модуля - любой.
	 */
	public boolean isMainDoc(Doc doc) {
		return true;
	}

	/**
	 * Данные документа для отправки: данные первого вложения; null, если вложений нет.
	 */
	public byte[] getAtachedData(Doc doc) throws Exception {
		List<DocAttach> attaches = doc.getContent().getAttachList();
		return attaches.isEmpty() ? null : attaches.get(0).getData().getBytes();
	}

	/**
	 * Подпись данных (без обертки CMS) алгоритмом и закрытым ключом ключа подписи; пароли - из
	 * настроек.
	 */
	public byte[] getSignContent(SignKey signKey, byte[] data) throws Exception {
		Signature signature = signKey.getAlgorithm().getSignature();
		signature.initSign(new SessionKeyManager().getNotCheckedPrivateKey(signKey));
		signature.update(data);
		return signature.sign();
	}

	/**
	 * Главный документ готов к отправке, если он подписан.
	 */
	public ProcessResult checkDoc(Doc doc) {
		if (isMainDoc(doc) && !doc.isSigned())
			return new ProcessResult(doc, "Документ \"" + doc.getName() + "\" не подписан: отправка невозможна");
		return null;
	}

	/**
	 * Готовит документ к отправке: null - документ готов, иначе причина отказа.
	 */
	public ProcessResult prepare(Doc doc) {
		ProcessResult refusal = checkDoc(doc);
		if (refusal != null || !isMainDoc(doc))
			return refusal;
		try {
			byte[] data = getAtachedData(doc);
			if (data == null)
				return new ProcessResult(doc, "У документа \"" + doc.getName() + "\" нет данных для отправки");
			int count = 0;
			for (ISignInfo signInfo : doc.getContent().getSigns()) {
				SignKey key = signInfo.getSignKey();
				if (key == null)
					return new ProcessResult(doc, "Ключ подписи документа \"" + doc.getName() + "\" не найден среди ключей программы");
				byte[] sign = getSignContent(key, data);
				Signature check = key.getAlgorithm().getSignature();
				check.initVerify(key.getCertificate());
				check.update(data);
				if (!check.verify(sign))
					return new ProcessResult(doc, "Подпись данных ключом " + key.getName() + " не прошла проверку сертификатом ключа");
				count++;
			}
			if (count == 0)
				return new ProcessResult(doc, "Документ \"" + doc.getName() + "\" не подписан: отправка невозможна");
			return null;
		} catch (Exception ex) {
			return new ProcessResult(doc, "Ошибка подготовки документа \"" + doc.getName() + "\" к отправке: " + ex);
		}
	}
}
