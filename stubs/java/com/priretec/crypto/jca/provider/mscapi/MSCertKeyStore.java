// Stand-in for the host platform's JCA KeyStore "MSCertKeyStore": the certificates of the stores "MY" and "AddressBook" by ID, and the private keys of the PKCS#12 file of the settings.
package com.priretec.crypto.jca.provider.mscapi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Псевдоним записи - идентификатор сертификата (MSCertificate.getID(), регистр не важен).
 * load(null, password) читает хранилища "MY" и "AddressBook" и, если есть пароль (аргумент или
 * настройка Crypto.KeyStorePassword), файл PKCS#12 Crypto.KeyStore; неверный пароль - IOException.
 * Записи меняются через MSCertificateStore, не через этот класс.
 */
public class MSCertKeyStore extends KeyStoreSpi {

	private final Map<String, MSCertificate> certificates = new LinkedHashMap<String, MSCertificate>();
	private final Map<String, String> keyAliases = new LinkedHashMap<String, String>();
	private KeyStore keys;
	private char[] storePassword;

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
			CertificateException {
		certificates.clear();
		keyAliases.clear();
		keys = null;
		for (String name : new String[] { "MY", "AddressBook" }) {
			MSCertificateStore store = MSCertificateStore.openSystemStore(null, name);
			try {
				for (MSCertificate cert : store.getCertificateList())
					certificates.putIfAbsent(cert.getID(), cert);
			} finally {
				store.close();
			}
		}
		storePassword = password;
		if (storePassword == null) {
			String setting = MSCertificateStore.getSetting(MSCertificateStore.SETTING_KEY_STORE_PASSWORD, null);
			storePassword = setting == null ? null : setting.toCharArray();
		}
		File file = MSCertificateStore.getKeyStoreFile();
		if (storePassword == null || !file.isFile())
			return;
		keys = MSCertificateStore.loadKeyStore(file, storePassword);
		try {
			for (String alias : Collections.list(keys.aliases())) {
				Certificate cert = keys.getCertificate(alias);
				if (keys.isKeyEntry(alias) && cert instanceof X509Certificate) {
					MSCertificate ms = new MSCertificate((X509Certificate) cert);
					certificates.putIfAbsent(ms.getID(), ms);
					keyAliases.put(ms.getID(), alias);
				}
			}
		} catch (KeyStoreException e) {
			throw new IOException(e);
		}
	}

	private static String id(String alias) {
		return alias == null ? "" : alias.toUpperCase();
	}

	/**
	 * Закрытый ключ сертификата alias; password - пароль ключа (null - пароль хранилища).
	 */
	@Override
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		String keyAlias = keyAliases.get(id(alias));
		if (keyAlias == null)
			return null;
		try {
			return keys.getKey(keyAlias, password != null ? password : storePassword);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The chain holds only the certificate itself, with no issuer certificates, and a
	 * certificate-only entry gets one too, whereas the KeyStore API describes a chain as the
	 * entry's certificate followed by its authorities and gives null for an alias without one.
	 */
	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		MSCertificate cert = certificates.get(id(alias));
		return cert == null ? null : new Certificate[] { cert };
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		return certificates.get(id(alias));
	}

	/**
	 * Начало срока действия сертификата записи.
	 */
	@Override
	public Date engineGetCreationDate(String alias) {
		MSCertificate cert = certificates.get(id(alias));
		return cert == null ? null : cert.getNotBefore();
	}

	/**
	 * Here both key setters, setCertificateEntry and deleteEntry always throw KeyStoreException,
	 * whereas the KeyStore API lets these calls add, replace and remove entries.
	 */
	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Ключи добавляются в файл PKCS#12 " + MSCertificateStore.getKeyStoreFile());
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Ключи добавляются в файл PKCS#12 " + MSCertificateStore.getKeyStoreFile());
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		throw new KeyStoreException("Сертификаты добавляются через MSCertificateStore");
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		throw new KeyStoreException("Сертификаты удаляются из файлов хранилищ");
	}

	@Override
	public Enumeration<String> engineAliases() {
		return Collections.enumeration(certificates.keySet());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return certificates.containsKey(id(alias));
	}

	@Override
	public int engineSize() {
		return certificates.size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return keyAliases.containsKey(id(alias));
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return certificates.containsKey(id(alias)) && !keyAliases.containsKey(id(alias));
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		for (MSCertificate c : certificates.values())
			if (c.equals(cert))
				return c.getID();
		return null;
	}

	/**
	 * Saving always fails with IOException here, whereas KeyStore.store writes the entries to the
	 * stream.
	 */
	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException {
		throw new IOException("Хранилище " + MSProvider.KEY_STORE_TYPE + " хранится в файлах рабочего каталога");
	}
}
