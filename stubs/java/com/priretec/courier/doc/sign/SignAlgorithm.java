// Stand-in for the host platform's sign algorithm: the GOST algorithm names of the module mapped to an algorithm the JDK has.
package com.priretec.courier.doc.sign;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Map;

import org.bouncycastle.cms.CMSSignedDataGenerator;

public class SignAlgorithm {

	/**
	 * Алгоритмы ГОСТ, которыми подписывает платформа, и алгоритм JDK, который их заменяет.
	 */
	private static final Map<String, String> JCA_NAMES = Map.of(
			"GOST_3410_01_MNS_ASN", "SHA256withRSA",
			"GOST3411withGOST3410EL", "SHA256withRSA");

	private static final Map<String, String> DIGEST_OIDS = Map.of(
			"SHA1", CMSSignedDataGenerator.DIGEST_SHA1,
			"SHA224", CMSSignedDataGenerator.DIGEST_SHA224,
			"SHA256", CMSSignedDataGenerator.DIGEST_SHA256,
			"SHA384", CMSSignedDataGenerator.DIGEST_SHA384,
			"SHA512", CMSSignedDataGenerator.DIGEST_SHA512);

	private final String algName;
	private final String provider;

	public SignAlgorithm(String algName, String provider) {
		this.algName = algName;
		this.provider = provider == null ? "" : provider;
	}

	/**
	 * Есть ли такой алгоритм: один из алгоритмов ГОСТ платформы или алгоритм подписи JDK.
	 */
	public static boolean isKnown(String algName) {
		if (algName == null || algName.isEmpty())
			return false;
		try {
			Signature.getInstance(JCA_NAMES.getOrDefault(algName, algName));
			return true;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	public String getAlgName() {
		return algName;
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * Алгоритм JDK, которым делается подпись, например SHA256withRSA.
	 */
	public String getJcaName() {
		return JCA_NAMES.getOrDefault(algName, algName);
	}

	/**
	 * Новый объект подписи этого алгоритма.
	 */
	public Signature getSignature() throws NoSuchAlgorithmException {
		return Signature.getInstance(getJcaName());
	}

	/**
	 * OID алгоритма хэширования для подписи CMS, например 2.16.840.1.101.3.4.2.1 для SHA256withRSA.
	 */
	public String getDigestOID() throws NoSuchAlgorithmException {
		String jca = getJcaName().toUpperCase();
		int with = jca.indexOf("WITH");
		String oid = with < 0 ? null : DIGEST_OIDS.get(jca.substring(0, with).replace("-", ""));
		if (oid == null)
			throw new NoSuchAlgorithmException("Нет алгоритма хэширования для подписи " + algName);
		return oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SignAlgorithm && ((SignAlgorithm) o).algName.equals(algName)
				&& ((SignAlgorithm) o).provider.equals(provider);
	}

	@Override
	public int hashCode() {
		return algName.hashCode();
	}

	@Override
	public String toString() {
		return provider.isEmpty() ? algName : algName + "/" + provider;
	}
}
