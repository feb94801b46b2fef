package com.priretec.courier.util;

import com.priretec.util.uuid.UUIDFactory;

public class MNSUUIDFactory {

	/**
	 * Возвращает строку идентификатора без разделителей и без перевода в верхний регистр.
	 *	Идентификатор генерируется на основе алгоритма UUID
	 *	@return строка идентификатора
	 */
	public static String getID() {
		return getID(false, false);
	}

	/**
	 * Hyphens are removed by default, so a 36-character UUID string becomes 32 characters. Upper
	 * case is applied only on request.
	 */
	public static String getID(boolean saveSeparatores, boolean uppercase) {
		// Создаем ID
		String id = UUIDFactory.getInstance().newRandomUUID().toString();

		if (!saveSeparatores) {
			id = id.replaceAll("-", "");
		}
		if (uppercase) {
			id = id.toUpperCase();
		}
		return id;
	}
}
