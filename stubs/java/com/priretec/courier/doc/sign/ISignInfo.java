// Stand-in for the host platform's information about one signature of a document.
package com.priretec.courier.doc.sign;

public interface ISignInfo {

	/**
	 * Ключ, которым сделана подпись: зарегистрированный в базе данных или, если сертификат
	 * подписанта не зарегистрирован, несохраненный ключ по этому сертификату; null, если
	 * сертификата подписанта нет.
	 */
	SignKey getSignKey();
}
