/*
 * Tests signing with a key that the Keys helper creates in a PKCS#12 file before each test. The
 * first test chooses the registered key and makes two signatures of the same bytes. It packs them
 * into one SignBlock and checks each one as a detached CMS signature with BouncyCastle. The other
 * tests check that closing the key chooser cancels the operation, and that the private key is
 * refused when the store password is empty or wrong.
 */
package com.priretec.courier.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.manager.SignManager;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

class SignKeysTest {

	@TempDir
	Path dir;

	private Keys keys;
	private X509Certificate cert;

	/** Ключ RSA и сертификат "Иванов Иван Иванович" в файле PKCS#12 с паролем secret. */
	@BeforeEach
	void ownKey() throws Exception {
		// Each test gets its own key file in the temporary directory; cert is kept for verifying
		// signatures later.
		keys = new Keys(dir).key("ivanov", "CN=Иванов Иван Иванович, O=ООО Ромашка", -1, 365);
		cert = keys.certs.get("ivanov");
	}

	private Courier open(String password) throws Exception {
		// Points the key store settings at the generated file with the given password; automatic
		// signing is switched on.
		return new Start(dir, "Crypto.StoreDir=" + dir.resolve("Keys"), "Crypto.KeyStore=" + keys.p12,
				"Crypto.KeyStorePassword=" + password, "MNS.AnswerDocAutoSign=true").open();
	}

	@Test
	void ownKeySignsBytesInASignBlockThatBouncyCastleVerifies() throws Exception {
		Courier courier = open("secret");
		try {
			SignManager signs = Session.getCoreManager().getSignManager();
			SignKey key = keys.register("ivanov", "Иванов И.И.", "руководитель");

			// With automatic signing on, no dialog is answered here, and the single registered key
			// comes back as the choice.
			SignKey chosen = MNSUtils.getChooseKeyDialogResult(null, Session.getSession().getCurrentOrg(), "Руководитель", "Отчет");
			assertEquals(key.getDBID(), chosen.getDBID());
			assertEquals("Иван", MNSUtils.getFioFromSignKeyCert(chosen).getName());

			byte[] content = "Декларация по НДС".getBytes(StandardCharsets.UTF_8);
			PrivateKey privateKey = new SessionKeyManager().getNotCheckedPrivateKey(chosen);
			List<MNSSign> mnsSigns = new ArrayList<MNSSign>();
			// Two signatures of the same content go into one block, and each SignInfo must verify
			// against the certificate with a SHA-256 digest.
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
	void closingTheKeyChooserChoosesNoKey() throws Exception {
		// With automatic signing off, choosing a key opens the "Выбор ключа" dialog.
		Courier courier = new Start(dir, "MNS.AnswerDocAutoSign=false").open();
		try {
			keys.register("ivanov", "Иванов И.И.", "руководитель");
			CompletableFuture<Void> user = Dialogs.answer(() -> {
				JDialog chooser = Dialogs.await(JDialog.class, d -> "Выбор ключа".equals(d.getTitle()));
				Dialogs.onEdt(() -> chooser.dispatchEvent(new WindowEvent(chooser, WindowEvent.WINDOW_CLOSING)));
			});
			// Dialogs.returns runs the call while the helper thread closes the dialog; closing it
			// ends in an exception with the cancel message.
			Exception e = assertThrows(Exception.class, () -> Dialogs.returns(() -> MNSUtils.getChooseKeyDialogResult(null,
					Session.getSession().getCurrentOrg(), "Руководитель", "Отчет")));
			user.get(30, TimeUnit.SECONDS);
			assertEquals("Операция отменена пользователем", e.getMessage());
		} finally {
			courier.close();
		}
	}

	@Test
	void privateKeyIsRefusedWithoutTheStorePasswordOrWithAWrongOne() throws Exception {
		SignKey key = new SignKey();
		// The key only refers to the certificate's id, so getting the private key needs the key
		// store and its password.
		key.setPublicKeyRef(new MSCertificate(cert).getID());
		Courier courier = open("");
		try {
			// An empty store password gives a KeyStoreException whose message names
			// Crypto.KeyStorePassword; a wrong one gives an IOException, which is how a PKCS#12
			// load reports a bad password.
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
