/*
 * Handles the incoming delivery notice for an application. setMainDocState reads each attachment
 * not of type MNSNotSign as a DeliveryAdvice XML and joins the date and time it carries into one
 * receipt value. It writes that value into each sendable linked document of the current
 * organisation, then advances the state of the MNS_DOV and MNS_ZVLRPOK ones via
 * setCheckedStateForMainDoc. Building an answer and filling an outgoing packet are overridden with
 * empty bodies, so this format produces neither.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DeliveryAdvice;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.xml.XMLPersistence;

import java.io.FileInputStream;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatAnswerDocZVLRPOK190R extends MNSFileFormatApplicationBase190R {

	protected static final String FIELD_EXCHANGE_TYPE = "EXCHANGE_TYPE";
	protected static final String FIELD_TRANSACTION_TYPE = "TRANSACTION_TYPE";

	@Override
	protected String getDocumentType() {
		return "\u0438\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041e\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438"; //$NON-NLS-1$
	}

	/**
	 * Empty override: no documents are added to the outgoing packet for this format.
	 */
	@Override
	protected void addDocs2Packet(Doc doc, MNSPacketOut mnsPacketOut) throws Exception {
	}

	/**
	 * Empty override, so the answer-building of MNSFileFormatApplicationBase190R does not run for
	 * this format.
	 */
	@Override
	public void createAnswerDoc(ZipFile zipFile, OpisPacket mainXml, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
	}

	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {

		// A null or zero main-doc state means there is nothing to apply, so even the receipt date
		// is left unset.
		if( prop.getMainDocState() == null || prop.getMainDocState() == 0 ) return;

		if( docList.size() < 1 ){
			return;
		}

		// The whole linked-document pass runs once per qualifying attachment, so with several of
		// them each document is updated repeatedly and the date from the last one stays.
		for (DocAttach itDocAttach : doc.getContent().getAttachList()) {

			if( itDocAttach.getAttachType().getBaseSystemName().equals("MNSNotSign") ) continue;

			DeliveryAdvice deliveryAdvice;
			try (FileInputStream attachIn = new FileInputStream(MNSUtils.getAttachDataFile(itDocAttach))) {
				deliveryAdvice = (DeliveryAdvice) XMLPersistence.load(DeliveryAdvice.class, attachIn);
			}
			// Date and time are joined with a single space, and the combined text is what
			// ExchangeUtil.ATTR_DATE_TIME_DELIVERY has to parse below.
			String receivDate = deliveryAdvice.getDocument().getSved().getDateIn() + " " + deliveryAdvice.getDocument().getSved().getTimeIn();

			Org currentOrg = Session.getSession().getCurrentOrg();

			for( Doc linkDoc : docList ){
				if (isSameDocument(doc, linkDoc))
					continue;
					if (!linkDoc.getType().canBeSended()) continue;
					// The receipt date and cache removal apply to every sendable document of the
					// current organisation, not only to the two types checked further down.
					if (currentOrg.equals(linkDoc.getOrg())) {
					
					// Дата получения уведомления
					if (receivDate != null ) {
						linkDoc.getField("RECIVE_DATE").setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_DELIVERY.parse(receivDate)));
					}
	
					// Удаление документа из кэша
					DocumentFactory.getInstance().removeDocumentFromCache(linkDoc);
				
					// Установка статуса основного документа
					DocType linkDocType = linkDoc.getType();
						// Only MNS_DOV and MNS_ZVLRPOK documents get their state advanced; other
						// types keep just the new receipt date.
						if (!(linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") || 
								linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK"))) continue;
								if( !linkDocType.canBeSended() ) continue;
					if( !currentOrg.equals(linkDoc.getOrg()) ) continue;
					setCheckedStateForMainDoc(linkDoc, prop);
				}

			}
		}
	

	}

	@Override
	protected String getDefaultAttachName() {
		return "answerDoc.xml"; //$NON-NLS-1$
	}
}
