/*
 * Supplies MNS-specific steps for send preparation: deciding whether a document is the main one
 * from its type's MNSDocumentProperty, extracting the bytes of the first attachment other than the
 * package description, and signing data with a sign key's algorithm.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.io.File;
import java.security.PrivateKey;
import java.security.Signature;

import ru.priretec.core.Log;

public class SendPrepareActionMNS extends SendPrepareActionBase {
	private static final String PACKAGE_DESC_FILE = "packageDescription.xml";
	/**
	 * Any failure in the property lookup is logged and counts as not main.
	 */
	public boolean isMainDoc(Doc doc) {
		try {
			MNSDocumentProperty docProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
			return docProperty.isMainFile();
		} catch (Exception ex) {
			Log.error("Ошибка првоерки документа на главность", ex);
		}
		return false;
	}

	public byte[] getAtachedData(Doc doc) throws Exception {
		// Returns the first attachment whose name is not packageDescription.xml, compared ignoring
		// case; the file from getAttachDataFile is deleted after reading, even when reading fails,
		// and null comes back when no attachment qualifies.
		for (DocAttach docAttache : doc.getContent().getAttachList()) {
			String fileName = docAttache.getData().getTextParam(AttachParams.FileName);
			if (!fileName.toLowerCase().equalsIgnoreCase(PACKAGE_DESC_FILE)) {
				File file = MNSUtils.getAttachDataFile(docAttache);
				try {
					return FileUtil.getFileContent(file);
				} finally {
					file.delete();
				}
			}
		}
		return null;

	}
	/**
	 * The private key comes through a fresh SessionKeyManager on each call; the Signature then
	 * runs initSign, update and sign in that required order and returns the raw signature bytes.
	 */
	public byte[] getSignContent(SignKey signKey, byte[] data) throws Exception {
		SignAlgorithm signAlgorithm = (SignAlgorithm) signKey.getAlgorithm();
		Signature signature = signAlgorithm.getSignature();
		Component parent = UITools.getActiveWindow();
		PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
		SessionKeyManager sessionKeyManager = new SessionKeyManager(passwordRecovery);
		PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}

}
