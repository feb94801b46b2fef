// Stand-in for the host platform's validity period of a sign or encryption key.
package com.priretec.courier.crypto;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CryptoKeyInfo {

	private Date beginDate;
	private Date endDate;

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Проверяет, что ключ действует на дату date (пустая граница срока не ограничивает).
	 */
	public void validate(Date date) throws CertificateException {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		if (beginDate != null && date.before(beginDate))
			throw new CertificateNotYetValidException("Срок действия ключа начинается " + f.format(beginDate));
		if (endDate != null && date.after(endDate))
			throw new CertificateExpiredException("Срок действия ключа истек " + f.format(endDate));
	}
}
