package com.priretec.courier.action.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.manager.SignManager;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;

/**
 * Ключи и документы для тестов обработчиков: ключи RSA с сертификатами (CN - имя ключа) в файле
 * PKCS#12 Keys/keys.p12 с паролем secret; документы сохраняются так, как их сохраняет программа.
 */
public class Fixtures {

	public final Path p12;
	public final Map<String, X509Certificate> certs = new LinkedHashMap<String, X509Certificate>();
	private final KeyStore store;

	public Fixtures(Path dir) throws Exception {
		store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		p12 = Files.createDirectories(dir.resolve("Keys")).resolve("keys.p12");
	}

	/** Ключ name, действующий с from по to дней от сегодня. */
	public Fixtures key(String name, int from, int to) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		X500Principal subject = new X500Principal("CN=" + name);
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setIssuerDN(subject);
		gen.setSubjectDN(subject);
		gen.setNotBefore(new Date(System.currentTimeMillis() + from * 86400000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + to * 86400000L));
		gen.setPublicKey(pair.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		X509Certificate cert = gen.generate(pair.getPrivate());
		store.setKeyEntry(name, pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		certs.put(name, cert);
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

	/** Сертификат ключа name в PEM. */
	public String pem(String name) throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(certs.get(name).getEncoded())
				+ "\n-----END CERTIFICATE-----";
	}

	public String id(String name) {
		return new MSCertificate(certs.get(name)).getID();
	}

	/** Регистрирует ключ name: ключ подписи своей организации с уровнем level, доступный пользователю. */
	public SignKey register(String name, String level) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		SignKey key = new SignKey();
		key.setName(name);
		key.setPublicKeyRef(id(name));
		key.setAlgorithm(signs.getSignAlgorithm("GOST3411withGOST3410EL"));
		key.getInfo().setBeginDate(certs.get(name).getNotBefore());
		key.getInfo().setEndDate(certs.get(name).getNotAfter());
		signs.save(key);
		List<SignKeyLevel> levels = new ArrayList<SignKeyLevel>(signs.getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg()));
		levels.add(new SignKeyLevel(key, signs.getSignLevelByName(level)));
		signs.setSignKeyLevelListForOrg(Session.getSession().getCurrentOrg(), levels);
		List<SignKey> keys = new ArrayList<SignKey>(signs.getSignKeysByUser(Session.getSession().getCurrentUser()));
		keys.add(key);
		AccessManager.setAccess(DBMS.getSystemDBMS(), "SignKey", Session.getSession().getCurrentUser(), keys);
		return key;
	}

	/** Новый документ типа type в папке folder (системное имя типа папки). */
	public static Doc doc(String type, String folder) throws Exception {
		Doc doc = DocumentFactory.getInstance().createDocument(type);
		doc.setFolder(Courier.getInstance().findFolderByName(folder));
		DocumentFactory.getInstance().saveDocument(doc);
		return doc;
	}

	/** Вложение типа attachType: файл name с текстом text в кодировке charset; документ сохраняется. */
	public static DocAttach attach(Doc doc, String attachType, File dir, String name, String text, String charset) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
		DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType(attachType));
		attach.setRemoveSource(false);
		attach.setDataFile(file);
		attach.getData().setTextParam(AttachParams.FileName, name);
		doc.getContent().getAttaches().addAttach(attach);
		DocumentFactory.getInstance().saveDocument(doc);
		return attach;
	}

	/** Подписывает документ ключом (формат подписи MNSSign) и сохраняет его. */
	public static void sign(Doc doc, SignKey key) throws Exception {
		SignManager signs = Session.getCoreManager().getSignManager();
		signs.signDoc(doc, key, new SessionKeyManager().getNotCheckedPrivateKey(key), signs.getSignFormat("MNSSign"));
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/** HTML, в который программа просмотра преобразовала XML-файл name.xml (временный каталог view*). */
	public static String viewedHtml(String name) throws Exception {
		File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("view"));
		for (File d : dirs == null ? new File[0] : dirs) {
			File html = new File(d, name + ".html");
			if (html.isFile())
				return new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		}
		throw new AssertionError("Нет HTML-файла " + name + ".html");
	}
}
