// Stand-in for the host platform's fingerprint helper: only the members the module calls.
package com.priretec.crypto.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FingerPrints {

	private final byte[] digest;

	/** The MD5 fingerprint of the data. */
	public FingerPrints(byte[] data) throws NoSuchAlgorithmException {
		this("MD5", data);
	}

	/** The fingerprint of the data by the digest algorithm named (a JDK name, e.g. "SHA1", "MD5"). */
	public FingerPrints(String algorithm, byte[] data) throws NoSuchAlgorithmException {
		digest = MessageDigest.getInstance(algorithm).digest(data);
	}

	/** Upper-case hex byte pairs joined by single spaces, e.g. "0A 1B 2C". */
	public String toHexString() {
		StringBuilder sb = new StringBuilder(digest.length * 3);
		for (byte b : digest) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
