package com.priretec.courier.process;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

/**
 * Ключи RSA с сертификатами (CN - имя ключа) в файле PKCS#12 Keys/keys.p12 с паролем secret.
 */
class Keys {

	final Path p12;
	final Map<String, X509Certificate> certs = new LinkedHashMap<String, X509Certificate>();

	Keys(Path dir, String... names) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		for (String name : names) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
			X500Principal subject = new X500Principal("CN=" + name);
			gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
			gen.setIssuerDN(subject);
			gen.setSubjectDN(subject);
			gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
			gen.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
			gen.setPublicKey(pair.getPublic());
			gen.setSignatureAlgorithm("SHA256withRSA");
			X509Certificate cert = gen.generate(pair.getPrivate());
			store.setKeyEntry(name, pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
			certs.put(name, cert);
		}
		p12 = Files.createDirectories(dir.resolve("Keys")).resolve("keys.p12");
		try (OutputStream out = new FileOutputStream(p12.toFile())) {
			store.store(out, "secret".toCharArray());
		}
	}

	/** Настройки программы: хранилища ключей и пароль. */
	String[] settings(String... more) {
		List<String> s = new ArrayList<String>(List.of("Crypto.StoreDir=" + p12.getParent(), "Crypto.KeyStore=" + p12,
				"Crypto.KeyStorePassword=secret"));
		s.addAll(List.of(more));
		return s.toArray(new String[0]);
	}

	/** Регистрирует ключ name в программе: ключ подписи своей организации с уровнем level, доступный пользователю. */
	SignKey register(String name, String level) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		SignKey key = new SignKey();
		key.setName(name);
		key.setPublicKeyRef(new MSCertificate(certs.get(name)).getID());
		key.setAlgorithm(signs.getSignAlgorithm("GOST3411withGOST3410EL"));
		signs.save(key);
		List<SignKeyLevel> levels = new ArrayList<SignKeyLevel>(signs.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()));
		levels.add(new SignKeyLevel(key, signs.getSignLevelByName(level)));
		signs.setSignKeyLevelListForOrg(Session.getSession().getCurrentOrg(), levels);
		List<SignKey> keys = new ArrayList<SignKey>(signs.getSignKeysByUser(Session.getSession().getCurrentUser()));
		keys.add(key);
		AccessManager.setAccess(DBMS.getSystemDBMS(), "SignKey", Session.getSession().getCurrentUser(), keys);
		return key;
	}

	/** Подписывает документ ключом (формат подписи MNSSign) и сохраняет его. */
	static void sign(Doc doc, SignKey key) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		signs.signDoc(doc, key, new SessionKeyManager().getNotCheckedPrivateKey(key), signs.getSignFormat("MNSSign"));
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/** Подпись CMS данных документа (формат MNSSign) ключом key, без добавления к документу. */
	static byte[] signature(Doc doc, SignKey key) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		return signs.createSignData(signs.getSignFormat("MNSSign").getDocContent(doc), key, new SessionKeyManager().getNotCheckedPrivateKey(key));
	}

	/** Блок подписей старого формата (подписи налогового органа) с подписями signatures; документ сохраняется. */
	static void signBlock(Doc doc, byte[]... signatures) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		SignBlock block = new SignBlock(signs.getSignAlgorithm("GOST3411withGOST3410EL"), signs.getSignFormat("MNSSignLegacy"));
		for (byte[] signature : signatures)
			CommonCryptoUtil.createSignBlockData(block, new ByteArrayInputStream(signature));
		doc.getContent().getSigns().setLegacySigns(block);
		DocumentFactory.getInstance().saveDocument(doc);
	}
}
