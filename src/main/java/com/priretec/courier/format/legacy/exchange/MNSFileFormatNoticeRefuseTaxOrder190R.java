/*
 * Overrides both hooks with empty bodies. A refusal for this format changes no document state and
 * produces no answer document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatNoticeRefuseTaxOrder190R extends MNSFileFormatMain190R{
	
	/**
	 * The empty body leaves every document in jeDocuments unchanged, whatever state mnsDocProp
	 * carries.
	 */
	@Override
	public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp,
			List<Doc> jeDocuments) throws Exception{
	}

	@Override
	public void createAnswerDoc(ZipFile zipFile, OpisPacket opis, Doc doc,
			List<Doc> jeDocs, MNSPacketIn packetIn, MNSDocumentProperty docProp)
			throws Exception {
		// The arguments, including the zip file, are not used.
		return;
	}	
	
	
}
