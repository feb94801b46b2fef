package com.priretec.courier.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.manager.SignManager;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Start;

class SignKeysTest {

	@TempDir
	Path dir;

	private Path p12;
	private X509Certificate cert;

	/** Ключ RSA и сертификат "Иванов Иван Иванович" в файле PKCS#12 с паролем secret. */
	@BeforeEach
	void ownKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X509V3CertificateGenerator certs = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=Иванов Иван Иванович, O=ООО Ромашка");
		certs.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
		certs.setIssuerDN(name);
		certs.setSubjectDN(name);
		certs.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		certs.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
		certs.setPublicKey(pair.getPublic());
		certs.setSignatureAlgorithm("SHA256withRSA");
		cert = certs.generate(pair.getPrivate());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("ivanov", pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		p12 = Files.createDirectories(dir.resolve("Keys")).resolve("keys.p12");
		try (OutputStream out = new FileOutputStream(p12.toFile())) {
			store.store(out, "secret".toCharArray());
		}
	}

	private Courier open(String password) throws Exception {
		return new Start(dir, "Crypto.StoreDir=" + dir.resolve("Keys"), "Crypto.KeyStore=" + p12,
				"Crypto.KeyStorePassword=" + password, "MNS.AnswerDocAutoSign=true").open();
	}

	@Test
	void ownKeySignsBytesInASignBlockThatBouncyCastleVerifies() throws Exception {
		Courier courier = open("secret");
		try {
			SignManager signs = Session.getCoreManager().getSignManager();
			SignKey key = new SignKey();
			key.setName("Иванов И.И.");
			key.setPublicKeyRef(new MSCertificate(cert).getID());
			key.setAlgorithm(signs.getSignAlgorithm("GOST3411withGOST3410EL"));
			signs.save(key);
			signs.setSignKeyLevelListForOrg(Session.getSession().getCurrentOrg(),
					List.of(new SignKeyLevel(key, signs.getSignLevelByName("руководитель"))));
			AccessManager.setAccess(DBMS.getSystemDBMS(), "SignKey", Session.getSession().getCurrentUser(), List.of(key));

			SignKey chosen = MNSUtils.getChooseKeyDialogResult(null, Session.getSession().getCurrentOrg(), "Руководитель", "Отчет");
			assertEquals(key.getDBID(), chosen.getDBID());
			assertEquals("Иван", MNSUtils.getFioFromSignKeyCert(chosen).getName());

			byte[] content = "Декларация по НДС".getBytes(StandardCharsets.UTF_8);
			PrivateKey privateKey = new SessionKeyManager().getNotCheckedPrivateKey(chosen);
			List<MNSSign> mnsSigns = new ArrayList<MNSSign>();
			for (int i = 0; i < 2; i++)
				mnsSigns.add(new MNSSign(signs.createSignData(content, chosen, privateKey), "руководитель"));
			SignBlock block = new SignBlock(chosen.getAlgorithm(), null);
			CryptoUtil.createSignBlockData(block, mnsSigns);

			assertEquals(2, block.getSignInfoList().size());
			for (SignInfo info : block.getSignInfoList()) {
				CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), info.getData());
				SignerInformation signer = (SignerInformation) signed.getSignerInfos().getSigners().iterator().next();
				assertEquals(CMSSignedDataGenerator.DIGEST_SHA256, signer.getDigestAlgOID());
				assertTrue(signer.verify(cert, "BC"));
			}
		} finally {
			courier.close();
		}
	}

	@Test
	void privateKeyIsRefusedWithoutTheStorePasswordOrWithAWrongOne() throws Exception {
		SignKey key = new SignKey();
		key.setPublicKeyRef(new MSCertificate(cert).getID());
		Courier courier = open("");
		try {
			KeyStoreException e = assertThrows(KeyStoreException.class, () -> new SessionKeyManager().getNotCheckedPrivateKey(key));
			assertTrue(e.getMessage().contains("Crypto.KeyStorePassword"), e.getMessage());
		} finally {
			courier.close();
		}
		courier = open("wrong");
		try {
			assertThrows(IOException.class, () -> new SessionKeyManager().getNotCheckedPrivateKey(key));
		} finally {
			courier.close();
		}
	}
}
