/*
 * Overrides answer-document creation with an empty body, so createAnswerDoc builds nothing for an
 * incoming packet here. All other behaviour is inherited unchanged from MNSFileFormatMain190R.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatQueryAnswerAuxiliary190R extends MNSFileFormatMain190R {

	@Override
	public void createAnswerDoc(ZipFile zip, OpisPacket opis, Doc org, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
		//не создаем ИОН для этой транзакции
	}

}
