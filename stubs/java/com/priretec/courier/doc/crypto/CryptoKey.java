// Stand-in for the host platform's encryption key (table CryptoKey): a certificate (by its ID) that documents are encrypted for.
package com.priretec.courier.doc.crypto;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.KeyManager;

public class CryptoKey {

	private int dbid;
	private String name;
	private String publicKeyRef = "";
	private String privateKeyRef = "";
	private String algorithm;
	private CryptoKeyInfo info = new CryptoKeyInfo();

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

	/**
	 * Имя алгоритма шифрования ключа.
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public CryptoKeyInfo getInfo() {
		return info;
	}

	public void setInfo(CryptoKeyInfo info) {
		this.info = info;
	}

	/**
	 * Сертификат ключа из хранилищ сертификатов.
	 */
	public Certificate getCertificate() throws CertificateException {
		return new KeyManager().findCertificate(publicKeyRef);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CryptoKey && String.valueOf(((CryptoKey) o).publicKeyRef).equalsIgnoreCase(String.valueOf(publicKeyRef));
	}

	@Override
	public int hashCode() {
		return String.valueOf(publicKeyRef).toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
