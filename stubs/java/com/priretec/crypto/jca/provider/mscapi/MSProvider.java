// Stand-in for the host platform's CryptoAPI JCA provider: registers the KeyStore type "MSCertKeyStore" (and BouncyCastle for CMS).
package com.priretec.crypto.jca.provider.mscapi;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class MSProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "MSCAPI";
	public static final String KEY_STORE_TYPE = "MSCertKeyStore";

	public MSProvider() {
		super(NAME, "1.0", "Хранилища сертификатов и ключей в файлах рабочего каталога");
		put("KeyStore." + KEY_STORE_TYPE, MSCertKeyStore.class.getName());
	}

	/**
	 * Регистрирует провайдер и BouncyCastle, если они еще не зарегистрированы.
	 */
	public static synchronized void install() {
		if (Security.getProvider(NAME) == null)
			Security.addProvider(new MSProvider());
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}
}
