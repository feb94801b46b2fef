// Stand-in for the host platform's CryptoAPI certificate store: a system store is a folder of certificate files in the work directory, a file store is one file.
package com.priretec.crypto.jca.provider.mscapi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.ProviderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cms.CMSSignedData;

import com.priretec.courier.app.Session;

import ru.priretec.core.Log;

/**
 * Системное хранилище name - каталог {Crypto.StoreDir}/name (по умолчанию Keys/MY,
 * Keys/AddressBook): каждый файл каталога - сертификат (DER или PEM) или PKCS#7; добавленный
 * сертификат пишется туда файлом {ID}.cer. В хранилище "MY" входят и сертификаты закрытых ключей
 * файла PKCS#12 {Crypto.KeyStore} (по умолчанию Keys/keys.p12), если в настройках есть пароль
 * {Crypto.KeyStorePassword}. Файловое хранилище - один файл (сертификат, PKCS#7, подпись CMS) или
 * каталог; при сохранении файл пишется как PKCS#7 со всеми сертификатами хранилища.
 */
public class MSCertificateStore {

	public static final String SETTING_STORE_DIR = "Crypto.StoreDir";
	public static final String SETTING_KEY_STORE = "Crypto.KeyStore";
	public static final String SETTING_KEY_STORE_PASSWORD = "Crypto.KeyStorePassword";
	public static final String SETTING_KEY_PASSWORD = "Crypto.KeyPassword";

	private static final List<MSCertificateStore> OPEN_STORES = new ArrayList<MSCertificateStore>();

	static {
		MSProvider.install();
	}

	private final String systemName;
	private final File location;
	private final boolean readOnly;
	private final Provider provider;
	private final Map<String, MSCertificate> certificates = new LinkedHashMap<String, MSCertificate>();
	private final List<MSCertificate> added = new ArrayList<MSCertificate>();

	private MSCertificateStore(String systemName, File location, boolean readOnly, Provider provider) {
		this.systemName = systemName;
		this.location = location;
		this.readOnly = readOnly;
		this.provider = provider;
	}

	/**
	 * Открывает системное хранилище (например "MY", "AddressBook"); provider разбирает
	 * сертификаты (null - по умолчанию).
	 */
	public static MSCertificateStore openSystemStore(Provider provider, String storeName) {
		MSCertificateStore store = new MSCertificateStore(storeName, new File(getSetting(SETTING_STORE_DIR, "Keys"), storeName),
				false, provider);
		store.reload();
		register(store);
		return store;
	}

	/**
	 * Открывает файловое хранилище.
	 *
	 * @param readOnly хранилище только для чтения
	 * @param openExisting файл должен существовать (иначе открывается пустое хранилище, файл
	 *            появится при сохранении)
	 */
	public static MSCertificateStore openFileStore(Provider provider, File file, boolean readOnly, boolean openExisting) {
		if (openExisting && !file.exists())
			throw new ProviderException("Файл хранилища сертификатов не найден: " + file);
		MSCertificateStore store = new MSCertificateStore(null, file, readOnly, provider);
		store.reload();
		register(store);
		return store;
	}

	/**
	 * Хранилища, открытые сейчас.
	 */
	public static List<MSCertificateStore> openStores() {
		synchronized (OPEN_STORES) {
			return new ArrayList<MSCertificateStore>(OPEN_STORES);
		}
	}

	/**
	 * Закрывает все открытые хранилища.
	 */
	public static void closeStores() {
		for (MSCertificateStore store : openStores())
			store.close();
	}

	private static void register(MSCertificateStore store) {
		synchronized (OPEN_STORES) {
			OPEN_STORES.add(store);
		}
	}

	/**
	 * Имя системного хранилища; null у файлового.
	 */
	public String getSystemName() {
		return systemName;
	}

	public List<MSCertificate> getCertificateList() {
		return new ArrayList<MSCertificate>(certificates.values());
	}

	/**
	 * Добавляет сертификат, заменяя сертификат с тем же идентификатором. Системное хранилище
	 * сохраняется сразу, файловое - при commit или close.
	 */
	public void addOrReplaceCertificate(MSCertificate cert) {
		if (readOnly)
			throw new ProviderException("Хранилище сертификатов " + location + " открыто только для чтения");
		certificates.put(cert.getID(), cert);
		added.add(cert);
		if (systemName != null)
			commit();
	}

	/**
	 * Записывает добавленные сертификаты.
	 */
	public void commit() {
		if (added.isEmpty())
			return;
		try {
			if (systemName != null || location.isDirectory()) {
				if (!location.isDirectory() && !location.mkdirs())
					throw new IOException("Не удалось создать каталог " + location);
				for (MSCertificate cert : added)
					Files.write(new File(location, cert.getID() + ".cer").toPath(), cert.getEncoded());
			} else {
				File dir = location.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs())
					throw new IOException("Не удалось создать каталог " + dir);
				CertificateFactory factory = provider == null ? CertificateFactory.getInstance("X.509")
						: CertificateFactory.getInstance("X.509", provider);
				List<Certificate> list = new ArrayList<Certificate>(certificates.values());
				Files.write(location.toPath(), factory.generateCertPath(list).getEncoded("PKCS7"));
			}
			added.clear();
		} catch (IOException | CertificateException e) {
			throw new ProviderException("Ошибка записи хранилища сертификатов " + location + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Сохраняет добавленные сертификаты и закрывает хранилище.
	 */
	public void close() {
		try {
			commit();
		} finally {
			synchronized (OPEN_STORES) {
				OPEN_STORES.remove(this);
			}
		}
	}

	/**
	 * Перечитывает сертификаты хранилища с диска (несохраненные добавления теряются).
	 */
	public void reload() {
		certificates.clear();
		added.clear();
		try {
			if (location.isDirectory()) {
				File[] files = location.listFiles(File::isFile);
				if (files != null) {
					java.util.Arrays.sort(files);
					for (File file : files)
						for (X509Certificate cert : readCertificates(Files.readAllBytes(file.toPath())))
							put(cert);
				}
			} else if (location.isFile()) {
				for (X509Certificate cert : readCertificates(Files.readAllBytes(location.toPath())))
					put(cert);
			}
			if ("MY".equalsIgnoreCase(systemName))
				for (X509Certificate cert : readKeyStoreCertificates())
					put(cert);
		} catch (IOException | CertificateException e) {
			throw new ProviderException("Ошибка чтения хранилища сертификатов " + location + ": " + e.getMessage(), e);
		}
	}

	private void put(X509Certificate cert) {
		MSCertificate ms = cert instanceof MSCertificate ? (MSCertificate) cert : new MSCertificate(cert);
		certificates.put(ms.getID(), ms);
	}

	/**
	 * Сертификаты из данных: подписи CMS/PKCS#7 (сертификаты в ней), сертификата или набора
	 * сертификатов DER/PEM/PKCS#7.
	 */
	private List<X509Certificate> readCertificates(byte[] data) throws CertificateException {
		List<X509Certificate> result = new ArrayList<X509Certificate>();
		try {
			CertStore certs = new CMSSignedData(data).getCertificatesAndCRLs("Collection", "BC");
			for (Certificate cert : certs.getCertificates(null))
				result.add((X509Certificate) cert);
			return result;
		} catch (Exception notCms) {
			// не подпись CMS: сертификаты DER/PEM/PKCS#7
		}
		CertificateFactory factory = provider == null ? CertificateFactory.getInstance("X.509")
				: CertificateFactory.getInstance("X.509", provider);
		for (Certificate cert : factory.generateCertificates(new ByteArrayInputStream(data)))
			result.add((X509Certificate) cert);
		return result;
	}

	/**
	 * Сертификаты закрытых ключей файла PKCS#12 из настроек, если в настройках есть его верный
	 * пароль (с неверным паролем их нет, а ключи не выдает MSCertKeyStore).
	 */
	private static List<X509Certificate> readKeyStoreCertificates() throws IOException, CertificateException {
		String password = getSetting(SETTING_KEY_STORE_PASSWORD, null);
		File file = getKeyStoreFile();
		if (password == null || !file.isFile())
			return Collections.emptyList();
		KeyStore keyStore;
		try {
			keyStore = loadKeyStore(file, password.toCharArray());
		} catch (IOException e) {
			Log.warn("Сертификаты файла ключей " + file + " не прочитаны: " + e.getMessage());
			return Collections.emptyList();
		}
		List<X509Certificate> result = new ArrayList<X509Certificate>();
		try {
			for (String alias : Collections.list(keyStore.aliases()))
				if (keyStore.getCertificate(alias) instanceof X509Certificate)
					result.add((X509Certificate) keyStore.getCertificate(alias));
		} catch (java.security.KeyStoreException e) {
			throw new IOException(e);
		}
		return result;
	}

	/**
	 * Файл PKCS#12 с закрытыми ключами.
	 */
	static File getKeyStoreFile() {
		return new File(getSetting(SETTING_KEY_STORE, "Keys/keys.p12"));
	}

	static KeyStore loadKeyStore(File file, char[] password) throws IOException, CertificateException {
		try (InputStream in = new FileInputStream(file)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			return keyStore;
		} catch (java.security.KeyStoreException | java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Значение настройки программы (Courier.cfg).
	 */
	static String getSetting(String key, String defaultValue) {
		String value = Session.getSession().getConfig().getProperty(key);
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}

	@Override
	public String toString() {
		return systemName != null ? systemName : location.toString();
	}
}
