/*
 * Builds the delivery-notice answer for an incoming application and serves as parent of the
 * application answer formats. createAnswerDoc creates a document of the delivery-advice type,
 * names and fills it, and writes the notice XML produced by MNSUtils into a temporary file. It
 * attaches that file with the packet ID, links the answer to the incoming document and to the
 * earliest transaction document, and saves it. Finally it addresses the answer to the sender's
 * external organisation and cross-links a confirmation when present. Subclasses change the result
 * through getExchangeTypeForAnswerDoc, getTransactionTypeForAnswerDoc and getDocumentType.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.IzOn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatApplicationBase190R extends MNSFileFormatMain190R {

	public MNSFileFormatApplicationBase190R() {
		super();
	}
	
	/**
	 * Document-type label passed both to setFields and into the generated notice; subclasses
	 * override it.
	 */
	protected String getDocumentType() {
		return "\u0437\u0430\u044f\u0432\u043b\u0435\u043d\u0438\u0435"; //$NON-NLS-1$
	}
	/**
	 * Takes the first two underscore-separated parts of the main file name after an 'IZ_' prefix:
	 * for 'AB_CD_EF.xml' the index is 2, giving 'IZ_AB' then 'IZ_ABCD'. A name with fewer than two
	 * underscores makes substring throw StringIndexOutOfBoundsException, and a null name leaves
	 * just 'IZ_'. generateTheRestOfFileName appends the remainder.
	 */
	@Override
	protected String getAttachFileName(String codeNO, String mainFileName, String docType) throws SQLException {
		String attachName = "IZ_"; //$NON-NLS-1$
		if(mainFileName != null) {
			int index = mainFileName.indexOf("_"); //$NON-NLS-1$
			attachName += mainFileName.substring(0, index);
			attachName += mainFileName.substring(index + 1, mainFileName.indexOf("_", index + 1)); //$NON-NLS-1$
		}
		return generateTheRestOfFileName(attachName, codeNO);
	}

	@Override
	public void createAnswerDoc(ZipFile zipFile, OpisPacket mainXml, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {

		// создаем документ уведомленя
		DocType docType = Session.getCoreManager().getDocTypeManager().getType(this.getDocTypeDeliveryAdvice());
		Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
		answerDoc.setName(getExchangeTypeForAnswerDoc() + "->" + getTransactionTypeForAnswerDoc()); //$NON-NLS-1$

		// Установка реквизитов MNS - Exchange
		setFields(answerDoc, getExchangeTypeForAnswerDoc(), getTransactionTypeForAnswerDoc(), getDocumentType());

		CommonUtils.changeOnwerByUser(answerDoc, doc.getOwner());

		//Установка значений реквизитов документа
		if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")){ //$NON-NLS-1$
			FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType, "New"); //$NON-NLS-1$
			fill.processDoc(answerDoc.getContent());
		}

		// Only the first KPP of the current organisation is used, so an empty KPP list makes
		// get(0) throw.
		IzOn deliveryAdvice = MNSUtils.getDeliveryAdviceWithPrefixIZ501(packet,
				getEMailFromOrg(doc.getOrgOwned()),
				getAttachFileName(ExchangeUtil.getSystemNameNO(), getAttachFileName(doc), doc.getType().getSystemName()),
				getDocumentType(), MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg().getSystemName()).get(0),
				MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()), doc.getOrg().getSystemName(),
				doc.getOrgOwned().getName());
		// From here on, any failure deletes the temporary file and rethrows; after a successful
		// save the file is kept, and the attachment is flagged with setRemoveSource(true).
		File answerFile = File.createTempFile("xml",null);		 //$NON-NLS-1$
		try {
		XMLPersistence.save(deliveryAdvice, answerFile.getAbsolutePath(),"Windows-1251"); //$NON-NLS-1$

		// The property is found from the exchange fields that setFields wrote on the answer, so
		// this must follow setFields; no match means the model table lacks an entry, reported with
		// the transaction and type names.
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(MNSUtils.getFieldsForExchange(answerDoc.getContent()));

		if (mnsDocumentProperty == null) {
			throw new EMNSDocumentPropertyUnknown(
					"\u041e\u0448\u0438\u0431\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043c\u043e\u0434\u0435\u043b\u0438! \u041d\u0435\u0442 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0439 \u0437\u0430\u043f\u0438\u0441\u0438 \u0432 \u0442\u0430\u0431\u043b\u0438\u0446\u0435 MNSDocProperty ", //$NON-NLS-1$
					packet.getTransactionType(), answerDoc.getType().getSystemName() );
		}

		DocAttach docAttach = MNSUtils.getDocAttach(mnsDocumentProperty.getAttachType(), true);
		docAttach.setDataFile(answerFile);
		docAttach.setRemoveSource(true);
		docAttach.getData().setTextParam("PACKET_ID", packet.getPacketID()); //$NON-NLS-1$

		// The attachment's file name is the notice's own ID plus '.xml'.
		MNSUtils.setMNSAttachParams(docAttach, packet, deliveryAdvice.getIdFile() + ".xml", null); //$NON-NLS-1$

		answerDoc.getContent().getAttaches().addAttach(docAttach);

		// связывание документов
		CommonUtils.createLink(answerDoc, doc);

		// ищем в транзакции исходный документ
		Doc superMainDoc = null;
		// The transaction document with the lowest DBID is taken as the original; an empty list
		// leaves it null and no extra link is made.
		List<Doc> listDelG = MNSUtils.getDocsByTransactionID(packet.getPacketID());
		for(Doc transDoc : listDelG)
		{
		    if( superMainDoc == null || transDoc.getDBID() < superMainDoc.getDBID() ) superMainDoc = transDoc;
		}

		if( superMainDoc != null ){CommonUtils.createLink(answerDoc, superMainDoc);}

		DocumentFactory.getInstance().saveDocument(answerDoc);
		} catch (Exception e) {
			answerFile.delete();
			throw e;
		}

		// установка получателя
		ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
		List<DocDestination> dest = new ArrayList<DocDestination>(1);
		dest.add(new DocDestination(correspondent));
		Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dest);

		//установка связи между уведомлением и подтверждением
		for( Doc docToLink : jeDocuments )
		{
			// Only the first MNS_CONFIRMATION in jeDocuments is linked, in both directions.
			if( docToLink.getType().getSystemName().equalsIgnoreCase("MNS_CONFIRMATION") 	)
			{
				CommonUtils.createLink(answerDoc, docToLink);
				CommonUtils.createLink(docToLink, answerDoc);
				break;
			}
		}
	}
	
	/**
	 * Returns the file name of the first attachment whose name neither starts with 'TR'
	 * (case-sensitive) nor equals packageDescription.xml (any case), or null when none qualifies;
	 * a null FileName parameter throws NullPointerException.
	 */
	public String getAttachFileName(Doc doc) {
		for (DocAttach da :doc.getContent().getAttachList()){
			if (!da.getData().getTextParam(AttachParams.FileName).startsWith("TR") && //$NON-NLS-1$
			!da.getData().getTextParam(AttachParams.FileName).equalsIgnoreCase("packageDescription.xml")) { //$NON-NLS-1$
				return da.getData().getTextParam(AttachParams.FileName);
			}
		}
		return null;
	}
}
