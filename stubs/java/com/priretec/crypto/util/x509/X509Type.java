// Stand-in for the host platform's X.509 name attribute types.
package com.priretec.crypto.util.x509;

public enum X509Type {

	/** Общее имя (commonName), OID 2.5.4.3. */
	CN("CN", "2.5.4.3");

	private final String keyword;
	private final String oid;

	X509Type(String keyword, String oid) {
		this.keyword = keyword;
		this.oid = oid;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getOID() {
		return oid;
	}
}
