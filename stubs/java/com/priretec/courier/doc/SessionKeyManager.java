// Stand-in for the host platform's key manager of a session: opens the private keys of the PKCS#12 file of the settings, asking for passwords when needed, once per session.
package com.priretec.courier.doc;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.crypto.jca.provider.mscapi.MSProvider;

/**
 * Пароль файла ключей - настройка Crypto.KeyStorePassword, иначе начальный пароль
 * IPasswordRecovery, иначе запрос getPassword(" к хранилищу"); пароль ключа - настройка
 * Crypto.KeyPassword, иначе пароль файла, иначе запрос getPassword(" к ключу").
 * Открытые ключи запоминаются до конца сессии.
 */
public class SessionKeyManager extends KeyManager {

	private static final int ATTEMPTS = 3;
	private static final Map<String, PrivateKey> KEYS = new HashMap<String, PrivateKey>();
	private static Session keysSession;

	private final IPasswordRecovery passwordRecovery;

	/**
	 * Без запроса паролей: только пароли из настроек.
	 */
	public SessionKeyManager() {
		this(null);
	}

	public SessionKeyManager(IPasswordRecovery passwordRecovery) {
		this.passwordRecovery = passwordRecovery;
	}

	/**
	 * Закрытый ключ ключа подписи (срок действия ключа не проверяется).
	 */
	public PrivateKey getNotCheckedPrivateKey(SignKey signKey) throws GeneralSecurityException, IOException {
		String id = signKey.getPublicKeyRef().toUpperCase();
		synchronized (KEYS) {
			if (keysSession != Session.getSession()) {
				KEYS.clear();
				keysSession = Session.getSession();
			}
			if (KEYS.containsKey(id))
				return KEYS.get(id);
		}
		MSProvider.install();
		KeyStore keyStore = KeyStore.getInstance(MSProvider.KEY_STORE_TYPE);
		char[] storePassword = setting(MSCertificateStore.SETTING_KEY_STORE_PASSWORD);
		if (storePassword == null && passwordRecovery != null)
			storePassword = passwordRecovery.getInitialPassword();
		for (int attempt = 1;; attempt++) {
			try {
				keyStore.load(null, storePassword);
				break;
			} catch (IOException e) {
				if (passwordRecovery == null || attempt == ATTEMPTS)
					throw e;
				storePassword = askPassword(" к хранилищу");
			}
		}
		if (!keyStore.isKeyEntry(id))
			throw new KeyStoreException("Закрытый ключ сертификата " + signKey.getPublicKeyRef() + " (" + signKey.getName()
					+ ") не найден" + (storePassword == null ? ": не задан пароль файла ключей (настройка "
							+ MSCertificateStore.SETTING_KEY_STORE_PASSWORD + ")" : ""));
		char[] keyPassword = setting(MSCertificateStore.SETTING_KEY_PASSWORD);
		if (keyPassword == null)
			keyPassword = storePassword;
		PrivateKey key;
		for (int attempt = 1;; attempt++) {
			try {
				key = (PrivateKey) keyStore.getKey(id, keyPassword);
				break;
			} catch (UnrecoverableKeyException e) {
				if (passwordRecovery == null || attempt == ATTEMPTS)
					throw e;
				keyPassword = askPassword(" к ключу");
			}
		}
		synchronized (KEYS) {
			KEYS.put(id, key);
		}
		return key;
	}

	private char[] askPassword(String fromTitle) throws KeyStoreException {
		char[] password = passwordRecovery.getPassword(fromTitle);
		if (password == null)
			throw new KeyStoreException("Ввод пароля" + fromTitle + " отменен");
		return password;
	}

	private static char[] setting(String key) {
		String value = Session.getSession().getConfig().getProperty(key);
		return value == null || value.isEmpty() ? null : value.toCharArray();
	}
}
