/*
 * Handles the answer to a submission. When the property carries a main-doc state, setMainDocState
 * looks up every document in the packet's transaction and links the answer to the first one typed
 * ON_DOV, MNS_PRESENTATION or MNS_PRESENCLOSURE, saving both. No answer document is built here, as
 * createAnswerDoc is overridden empty. The two label getters supply this format's exchange and
 * transaction types.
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

public class MNSFileFormatAnswerPRES190R extends MNSFileFormatMain190R{
	
	public MNSFileFormatAnswerPRES190R() {
		super();
	}

	@Override
	public void createAnswerDoc(ZipFile zipFile, OpisPacket mainXml, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
		
	}

	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "\u041f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u043b\u0435\u043d\u0438\u0435"; //$NON-NLS-1$
	}



	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "\u0418\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435\u041d\u041e"; //$NON-NLS-1$
	}

	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
		// Null or zero main-doc state skips all linking.
		if( prop.getMainDocState() == null || prop.getMainDocState() == 0 ) return;

		// получаем список связанных документов в транзакции, ищем доверенность или представление, есть - связываем
		List<Doc> listAllDocInTransAction = MNSUtils.getAllDocsByTransactionID(((DocAttach)doc.getContent().getAttachList().get(0)).getData().getTextParam("PACKET_ID")); //$NON-NLS-1$
		// The transaction ID comes from PACKET_ID on the first attachment, so a document without
		// attachments throws IndexOutOfBoundsException; the passed docList is not used.
		for( Doc linkDoc : listAllDocInTransAction ) // ищем доверенность или представление, связываем
		{
			if(	linkDoc.getType().getSystemName().equalsIgnoreCase("ON_DOV") 				|| 
					linkDoc.getType().getSystemName().equalsIgnoreCase("MNS_PRESENTATION") 	||
					linkDoc.getType().getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE")
					)
			{
				CommonUtils.createLink(doc, linkDoc, true); // связываем
				DocumentFactory.getInstance().saveDocument(doc);
				DocumentFactory.getInstance().saveDocument(linkDoc);
				// Stops after the first match, so only one document of the three types is linked
				// even if several exist.
				break;
			}
		}

	}
}
