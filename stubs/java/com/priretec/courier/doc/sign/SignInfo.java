// Stand-in for the host platform's signature of a document: one CMS/PKCS#7 signature, its signer key and the result of its check.
package com.priretec.courier.doc.sign;

import com.priretec.courier.app.Session;

import ru.priretec.core.Log;

public class SignInfo implements ISignInfo {

	private final byte[] data;
	private final SignAlgorithm algorithm;
	private SignKey signKey;
	private boolean keyResolved;
	private boolean valid;
	private String checkResult = "Подпись не проверена";

	/**
	 * @param data подпись CMS/PKCS#7 (SignedData)
	 * @param algorithm алгоритм, ключ которого ищется для сертификата подписанта (null - любой)
	 */
	public SignInfo(byte[] data, SignAlgorithm algorithm) {
		this.data = data;
		this.algorithm = algorithm;
	}

	public byte[] getData() {
		return data;
	}

	public SignAlgorithm getAlgorithm() {
		return algorithm;
	}

	/**
	 * Ключ подписанта; при первом обращении определяется по сертификату в подписи.
	 */
	@Override
	public SignKey getSignKey() {
		if (signKey == null && !keyResolved) {
			keyResolved = true;
			try {
				signKey = Session.getCoreManager().getSignManager().findSignKey(data, algorithm);
			} catch (Exception e) {
				Log.error("Не удалось определить ключ подписи", e);
			}
		}
		return signKey;
	}

	public void setSignKey(SignKey signKey) {
		this.signKey = signKey;
		keyResolved = true;
	}

	/**
	 * Подпись проверена и верна.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Итог последней проверки подписи для пользователя.
	 */
	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(boolean valid, String checkResult) {
		this.valid = valid;
		this.checkResult = checkResult;
	}
}
