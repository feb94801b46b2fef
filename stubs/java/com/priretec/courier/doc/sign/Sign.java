// Stand-in for the host platform's signature of a document (table DocSign, or one of a SignBlock): a detached CMS signature of the data that a sign format gives.
package com.priretec.courier.doc.sign;

import com.priretec.courier.format.SignFormat;

public class Sign extends SignInfo {

	private final SignFormat signFormat;

	/**
	 * @param data отсоединенная подпись CMS/PKCS#7 данных документа
	 * @param signKey ключ подписанта (null - определить по сертификату в подписи)
	 * @param signFormat формат подписи, который дает подписанные данные документа
	 */
	public Sign(byte[] data, SignKey signKey, SignFormat signFormat) {
		super(data, signKey == null ? null : signKey.getAlgorithm());
		if (signKey != null)
			setSignKey(signKey);
		this.signFormat = signFormat;
	}

	/**
	 * Подпись, ключ которой определяется по сертификату в подписи среди ключей алгоритма algorithm.
	 */
	public Sign(byte[] data, SignAlgorithm algorithm, SignFormat signFormat) {
		super(data, algorithm);
		this.signFormat = signFormat;
	}

	public SignFormat getSignFormat() {
		return signFormat;
	}
}
