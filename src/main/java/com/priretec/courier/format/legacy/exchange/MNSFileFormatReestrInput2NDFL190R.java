/*
 * Gives the same answer-document type strings as the protocol-input format. It also overrides
 * createAnswerDoc with an empty body.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatReestrInput2NDFL190R extends MNSFileFormatMain190R {
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "Сведения2НДФЛ";
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "ИзвещениеРезультатПриемаНП";
	}

	@Override
	public void createAnswerDoc(ZipFile zip, OpisPacket opis, Doc org, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception{
	}
}
