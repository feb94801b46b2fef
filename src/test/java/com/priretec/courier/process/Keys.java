package com.priretec.courier.process;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.util.CommonCryptoUtil;

/**
 * Ключи RSA с сертификатами (CN - имя ключа) в файле PKCS#12 Keys/keys.p12 с паролем secret.
 */
class Keys extends ru.priretec.courier.core.Keys {

	Keys(Path dir, String... names) throws Exception {
		super(dir);
		for (String name : names)
			key(name, -1, 365);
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
