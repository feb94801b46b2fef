// Stand-in for the host platform's sign key (table SignKey): a certificate (by its ID) with the algorithm it signs with.
package com.priretec.courier.doc.sign;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

public class SignKey {

	private int dbid;
	private String name;
	private String publicKeyRef = "";
	private String privateKeyRef = "";
	private SignAlgorithm algorithm;
	private CryptoKeyInfo info = new CryptoKeyInfo();
	private MSCertificate certificate;

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Ссылка на открытый ключ: идентификатор сертификата ключа (MSCertificate.getID()).
	 */
	public String getPublicKeyRef() {
		return publicKeyRef;
	}

	public void setPublicKeyRef(String publicKeyRef) {
		this.publicKeyRef = publicKeyRef;
	}

	public String getPrivateKeyRef() {
		return privateKeyRef;
	}

	public void setPrivateKeyRef(String privateKeyRef) {
		this.privateKeyRef = privateKeyRef;
	}

	public SignAlgorithm getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(SignAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Срок действия ключа.
	 */
	public CryptoKeyInfo getInfo() {
		return info;
	}

	public void setInfo(CryptoKeyInfo info) {
		this.info = info;
	}

	/**
	 * Сертификат ключа: взятый из подписи, которой ключ найден, иначе из хранилищ сертификатов.
	 */
	public Certificate getCertificate() throws CertificateException {
		if (certificate != null)
			return certificate;
		return new KeyManager().getCertificate(this);
	}

	/**
	 * Запоминает сертификат ключа, пришедший в подписи.
	 */
	public void setCertificate(MSCertificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Ключ определяется сертификатом и алгоритмом.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SignKey))
			return false;
		SignKey k = (SignKey) o;
		return String.valueOf(k.publicKeyRef).equalsIgnoreCase(String.valueOf(publicKeyRef))
				&& String.valueOf(k.algorithm).equals(String.valueOf(algorithm));
	}

	@Override
	public int hashCode() {
		return String.valueOf(publicKeyRef).toUpperCase().hashCode() * 31 + String.valueOf(algorithm).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
