package com.priretec.courier.util;

/**
 * Результат проверки требования налогового органа: пройдена ли проверка, а если нет, то код и
 * описание ошибки для уведомления об отказе.
 */
public class MNSTaxOrderErrorHolder {

	private String errorDescription;
	private String errorCode;

	/**
	 * Проверка пройдена (пока не задан код ошибки).
	 */
	public MNSTaxOrderErrorHolder() {
	}

	/**
	 * Проверка не пройдена.
	 * @param errorDescription описание ошибки
	 * @param errorCode код ошибки
	 */
	public MNSTaxOrderErrorHolder(String errorDescription, String errorCode) {
		this.errorDescription = errorDescription;
		this.errorCode = errorCode;
	}

	/**
	 * Проверка пройдена, если код ошибки не задан.
	 */
	public boolean isCheckPassed() {
		return errorCode == null;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
