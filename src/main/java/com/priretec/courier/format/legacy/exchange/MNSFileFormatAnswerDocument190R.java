/*
 * Handles a received answer to a document. When the property carries a main-doc state,
 * setMainDocState finds the first MNS_DOCCONFIRMATION document in the same transaction, links the
 * answer to it and saves both. No answer document is built, since createAnswerDoc is overridden
 * empty.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatAnswerDocument190R extends MNSFileFormatMain190R {


	public MNSFileFormatAnswerDocument190R() {
		super();
	}

	@Override
	public void createAnswerDoc(ZipFile zipFile, OpisPacket mainXml, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
	}

	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442"; //$NON-NLS-1$
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "\u0418\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041d\u041e"; //$NON-NLS-1$
	}

	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
		// Null or zero main-doc state means no linking is done at all.
		if( prop.getMainDocState() == null || prop.getMainDocState() == 0 ) return;

		// получаем список связанных документов в транзакции, ищем подтверждение, есть - связываем
		List<Doc> listAllDocInTransAction = MNSUtils.getAllDocsByTransactionID(((DocAttach)doc.getContent().getAttachList().get(0)).getData().getTextParam("PACKET_ID")); //$NON-NLS-1$
		// The transaction ID is the PACKET_ID text parameter of the first attachment, so a
		// document without attachments fails with IndexOutOfBoundsException; the passed docList is
		// not consulted.
		for( Doc linkDoc : listAllDocInTransAction ) // ищем подтверждение, связываем
		{
			if( linkDoc.getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION") )
			{
				CommonUtils.createLink(doc, linkDoc, true); // связываем
				DocumentFactory.getInstance().saveDocument(doc);
				DocumentFactory.getInstance().saveDocument(linkDoc);
				// Only the first confirmation is linked; any later one in the transaction is
				// ignored.
				break;
			}
		}

	}

}
