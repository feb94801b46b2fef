package ru.priretec.courier.core;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.manager.SignManager;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

/**
 * Ключи для тестов: ключи RSA с самоподписанными сертификатами в файле PKCS#12 Keys/keys.p12 с
 * паролем secret, их регистрация в программе ключами подписи своей организации, подпись документов.
 */
public class Keys {

	public final Path p12;
	public final Map<String, X509Certificate> certs = new LinkedHashMap<String, X509Certificate>();
	private final KeyStore store;

	public Keys(Path dir) throws Exception {
		store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		p12 = Files.createDirectories(dir.resolve("Keys")).resolve("keys.p12");
	}

	/** Ключ name с сертификатом на имя CN=name, действующий с from по to дней от сегодня. */
	public Keys key(String name, int from, int to) throws Exception {
		return key(name, "CN=" + name, from, to);
	}

	/** Ключ alias с сертификатом на имя dn (X.500), действующий с from по to дней от сегодня; файл записывается заново. */
	public Keys key(String alias, String dn, int from, int to) throws Exception {
		KeyPair pair = pair();
		X509Certificate cert = certificate(pair, dn, from, to);
		store.setKeyEntry(alias, pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		certs.put(alias, cert);
		try (OutputStream out = new FileOutputStream(p12.toFile())) {
			store.store(out, "secret".toCharArray());
		}
		return this;
	}

	/** Настройки программы: хранилища ключей, пароль и еще more. */
	public String[] settings(String... more) {
		List<String> s = new ArrayList<String>(List.of("Crypto.StoreDir=" + p12.getParent(), "Crypto.KeyStore=" + p12,
				"Crypto.KeyStorePassword=secret"));
		s.addAll(List.of(more));
		return s.toArray(new String[0]);
	}

	/** Идентификатор (отпечаток) сертификата ключа alias. */
	public String id(String alias) {
		return new MSCertificate(certs.get(alias)).getID();
	}

	/** Сертификат ключа alias в PEM. */
	public String pem(String alias) throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(certs.get(alias).getEncoded())
				+ "\n-----END CERTIFICATE-----";
	}

	/** Регистрирует ключ name: ключ подписи своей организации с уровнем level, доступный пользователю. */
	public SignKey register(String name, String level) throws Exception {
		return register(name, name, level);
	}

	/** Регистрирует ключ alias под именем name: ключ подписи своей организации с уровнем level, доступный пользователю. */
	public SignKey register(String alias, String name, String level) throws Exception {
		SignKey key = signKey(alias, name, level);
		SignManager signs = Session.getCoreManager().getSignManager();
		List<SignKey> keys = new ArrayList<SignKey>(signs.getSignKeysByUser(Session.getSession().getCurrentUser()));
		keys.add(key);
		AccessManager.setAccess(DBMS.getSystemDBMS(), "SignKey", Session.getSession().getCurrentUser(), keys);
		return key;
	}

	/**
	 * Регистрирует ключ alias под именем name: ключ подписи своей организации с уровнем level (срок
	 * действия - из сертификата); доступ пользователю не дается.
	 */
	public SignKey signKey(String alias, String name, String level) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		SignKey key = new SignKey();
		key.setName(name);
		key.setPublicKeyRef(id(alias));
		key.setAlgorithm(signs.getSignAlgorithm("GOST3411withGOST3410EL"));
		key.getInfo().setBeginDate(certs.get(alias).getNotBefore());
		key.getInfo().setEndDate(certs.get(alias).getNotAfter());
		signs.save(key);
		List<SignKeyLevel> levels = new ArrayList<SignKeyLevel>(signs.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()));
		levels.add(new SignKeyLevel(key, signs.getSignLevelByName(level)));
		signs.setSignKeyLevelListForOrg(Session.getSession().getCurrentOrg(), levels);
		return key;
	}

	/** Подписывает документ ключом (формат подписи MNSSign) и сохраняет его. */
	public static void sign(Doc doc, SignKey key) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		signs.signDoc(doc, key, new SessionKeyManager().getNotCheckedPrivateKey(key), signs.getSignFormat("MNSSign"));
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/** Новая пара ключей RSA. */
	public static KeyPair pair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** Самоподписанный сертификат (SHA256withRSA) ключа pair на имя dn, действующий с from по to дней от сегодня. */
	public static X509Certificate certificate(KeyPair pair, String dn, int from, int to) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		X500Principal subject = new X500Principal(dn);
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setIssuerDN(subject);
		gen.setSubjectDN(subject);
		gen.setNotBefore(new Date(System.currentTimeMillis() + from * 86400000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + to * 86400000L));
		gen.setPublicKey(pair.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		return gen.generate(pair.getPrivate());
	}

	/** Подпись CMS (отсоединенная, SHA-256, с сертификатом) данных ключом key с сертификатом cert. */
	public static byte[] cms(byte[] data, PrivateKey key, X509Certificate cert) throws Exception {
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSigner(key, cert, CMSSignedDataGenerator.DIGEST_SHA256);
		generator.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(cert)), "BC"));
		return generator.generate(new CMSProcessableByteArray(data), false, "BC").getEncoded();
	}
}
