// Stand-in for the host platform's key manager: finds the certificates of keys in the certificate stores "MY" and "AddressBook".
package com.priretec.courier.crypto;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;

import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

public class KeyManager {

	/** Системные хранилища, в которых ищутся сертификаты: свои, затем чужие. */
	public static final String[] SYSTEM_STORES = { "MY", "AddressBook" };

	/**
	 * Сертификат ключа подписи по его ссылке на открытый ключ.
	 */
	public Certificate getCertificate(SignKey key) throws CertificateException {
		return findCertificate(key.getPublicKeyRef());
	}

	/**
	 * Сертификат с идентификатором id (без учета регистра).
	 */
	public MSCertificate findCertificate(String id) throws CertificateException {
		for (String storeName : SYSTEM_STORES) {
			MSCertificateStore store = MSCertificateStore.openSystemStore(null, storeName);
			try {
				for (MSCertificate cert : store.getCertificateList())
					if (cert.getID().equalsIgnoreCase(id))
						return cert;
			} finally {
				store.close();
			}
		}
		throw new CertificateException("Сертификат " + id + " не найден в хранилищах сертификатов");
	}

	/**
	 * Первый сертификат хранилищ, подходящий под selector (например, издатель и серийный номер
	 * подписанта); null, если такого нет.
	 */
	public MSCertificate findCertificate(X509CertSelector selector) {
		for (String storeName : SYSTEM_STORES) {
			MSCertificateStore store = MSCertificateStore.openSystemStore(null, storeName);
			try {
				for (MSCertificate cert : store.getCertificateList())
					if (selector.match(cert))
						return cert;
			} finally {
				store.close();
			}
		}
		return null;
	}
}
