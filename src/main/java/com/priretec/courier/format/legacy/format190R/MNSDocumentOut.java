/*
 * Builds an outgoing exchange document from a stored Doc. It keeps the signatures whose signing
 * key matches one of the organisation's key levels, then picks the first attachment whose base
 * type is not MNSNotSign. From that attachment it derives the file ID, packet ID, file names and
 * attachment data file, and it derives the exchange document type from the Doc. When there is no
 * such attachment, a new ID is generated and the generated file name also serves as the original
 * name.
 */
package com.priretec.courier.format.legacy.format190R;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class MNSDocumentOut extends MNSDocumentIn {

	public static final String ATTR_EXTENTION_FILE = ".bin";
	private File attachFileName = null;
	private String packetID;

	public MNSDocumentOut () {

	}

	/**
	 * If the key levels for the organisation cannot be read, the SQLException is passed to the
	 * caller and no document is built.
	 */
	public MNSDocumentOut(Doc doc, String contentType) throws Exception {
		DocSignContent signContent = doc.getContent().getSigns();
		List<SignKeyLevel> signKeyLevelList;
		try {
			signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(doc.getOrg());
		} catch (SQLException e) {
			throw e;
		}
		// Entries whose signature data cannot be read are skipped. This includes entries that are
		// not Sign, because the cast inside the try throws ClassCastException, which is caught.
		for (ISignInfo signInfo : signContent) {
			try {
				((Sign)signInfo).getData();
			} catch (Exception e) {
				// ошибка при попытке получить информацию о подписи
				continue;
			}
			//попробуем определить каким ключом сделана подпись
			if (CommonCryptoUtil.getSignType(signInfo, signKeyLevelList) == null) {
				// Skipped when no key level of the organisation matches this signature, since
				// MNSSign needs a sign type.
				continue;
			}
			MNSSign mnsSign = new MNSSign(((Sign)signInfo).getData(), CommonCryptoUtil.getSignType(signInfo, signKeyLevelList));
			mnsSign.setCertificate(signInfo.getSignKey().getCertificate());
			this.getSigns().add(mnsSign);
		}
		DocAttach docAttach = null;
		DocAttachContent docAttachContent = doc.getContent().getAttaches();
		// Takes the first attachment whose base type is not MNSNotSign and stops there, so later
		// attachments are ignored; docAttach stays null if there are no attachments or all of them
		// are MNSNotSign.
		for (DocAttach docAtt : docAttachContent) {
			if (docAtt.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
				continue;
			} else {
				docAttach = docAtt;
			}
			break;
		}
		String id = null;
		if (docAttach != null) {
			String tmpID = docAttach.getData().getTextParam(AttachParam.getParam("ID_FILE"));
			if (tmpID != null && tmpID.length() > 0) {
				id = tmpID;
			} else {
				// A missing or empty ID_FILE gets a new ID, which is written back to the
				// attachment so later reads of its ID_FILE return the same value.
				id = MNSUUIDFactory.getID();
				docAttach.getData().setTextParam("ID_FILE", id);
			}
		} else {
			id = MNSUUIDFactory.getID();
		}
		String packetID = null;
		if (docAttach != null) {
			packetID = docAttach.getData().getTextParam(AttachParam.getParam("PACKET_ID"));
		}
		this.setId(id);
		this.setPacketID(packetID);
		// Example: an ID of abc gives the file name abc.bin.
		this.setFileName(this.getId() + ATTR_EXTENTION_FILE);
		String originalFileName = null;
		if (docAttach != null) {
			originalFileName = docAttach.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
		} else {
			originalFileName = this.getFileName();
		}
		this.setOriginalFileName(originalFileName);
		this.setAttachFileName(CommonUtils.getAttachDataFile(docAttach));
		MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
		MNSDocumentProperty mnsDocumentProperty;
		if (fieldExchange == null) {
			mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		} else {
			mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
		}
		// With no matching property, type stays null and documentTypeID stays 0.
		if (mnsDocumentProperty != null) {
			this.setType(mnsDocumentProperty.getMNSDocType());
			this.setDocumentTypeID(mnsDocumentProperty.getDocumentTypeID());
		}
		this.setContentType(contentType);
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public File getAttachFileName() {
		return attachFileName;
	}

	public void setAttachFileName(File attachFileName) {
		this.attachFileName = attachFileName; 
	}

	public String getPacketID() {
		return this.packetID;
	}
}
