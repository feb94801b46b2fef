/*
 * Builds the outgoing notice that answers an incoming «Документ» exchange. createAnswerDoc creates
 * a delivery-advice document and fills an IzOn XML form from the incoming document, the session
 * org and the packet's matching files. It saves the form to a temp file in Windows-1251 and
 * attaches it under an ID produced by getAttachFileName. That ID comes from the incoming file
 * name, which generateTheRestOfFileName and getOrgIDFromDocFromPacket split on underscores,
 * picking parts at fixed positions. The answer is then linked, saved and addressed to the sender's
 * org.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.IzOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.ObjectFactory;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSTaxOrderChecker;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.util.xml.XMLPersistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Прочие версии электронных документов.
 * </pre>
 *
 */
public class MNSFileFormatDocument190R extends MNSFileFormatMain190R {

	/**
	 * These two values build the answer's name, for example «Документ->ИзвещениеДокументНП», and
	 * are passed to setFields in createAnswerDoc.
	 */
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "Документ";
	}
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеДокументНП";
    }

	@Override
	public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocumentProperty, List<Doc> allDocForProcess) throws Exception {
		// состояние основного документа не меняется.
	}

	/**
	 * Order matters here: the property lookup reads docModel's content only after setFields and
	 * the fill group have run, and the attachment and links are added before saveDocument.
	 */
	@Override
	public void createAnswerDoc(ZipFile zipInput, OpisPacket opis, Doc doc, List<Doc> jeDocuments, MNSPacketIn mnsPacketIn, MNSDocumentProperty prop) throws Exception {
		// The answer's type comes from getDocTypeDeliveryAdvice, not from the incoming document's
		// type.
		DocType docType = Session.getCoreManager().getDocTypeManager().getType(getDocTypeDeliveryAdvice());
		Doc docModel = DocumentFactory.getInstance().createDocument(docType);
		docModel.setName(getExchangeTypeForAnswerDoc() + "->" + getTransactionTypeForAnswerDoc());
		setFields(docModel, getExchangeTypeForAnswerDoc(), getTransactionTypeForAnswerDoc(), getMNSDocTypeForAnswerDoc());

		// The answer gets the same owner as the incoming document.
		CommonUtils.changeOnwerByUser(docModel, doc.getOwner());
		// The "New" fill group is optional; if it is absent, the content is left as setFields made
		// it.
		if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
			FillGroup fillGroup = FillGroupManager.getInstance().getFillGroup(docType, "New");
			fillGroup.processDoc(docModel.getContent());
		}

		ObjectFactory objFactory = new ObjectFactory();
		IzOn formInput = objFactory.createIzOn();
		formInput.setDocument(objFactory.createIzOnDocument());
		formInput.getDocument().setKnd("1167004");
		formInput.getDocument().setPodtvDok(objFactory.createSvUchObm());
		// The confirming party is the org that owns the incoming document, its INN comes from the
		// current session org's system name, and its KPP is looked up by the incoming document's
		// DBID.
		formInput.getDocument().getPodtvDok().setEmail(getEMailFromOrg(doc.getOrgOwned()));
		formInput.getDocument().getPodtvDok().setJul(objFactory.createSvUchObmJul());
		formInput.getDocument().getPodtvDok().getJul().setInnJul(MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()));
		formInput.getDocument().getPodtvDok().getJul().setKpp(MNSTaxOrderChecker.getKppSvNP(doc.getDBID()));
		formInput.getDocument().getPodtvDok().getJul().setNaimOrg(doc.getOrgOwned().getName());
		formInput.getDocument().setSvIzveschG(objFactory.createIzOnDocumentSvIzveschG());
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm.ss");
		// Date and time of receipt are both formatted from this one Date, so they cannot disagree
		// across midnight.
		Date currDate = new Date();
		formInput.getDocument().getSvIzveschG().setDataPol(sdfDate.format(currDate));
		formInput.getDocument().getSvIzveschG().setVremjaPol(sdfTime.format(currDate));

		// Stays null if no packet entry matches; with several matches, the last matching entry's
		// name wins.
		String mainFileName = null;
		for (IMNSDocument mnsDoc : mnsPacketIn.getDocuments()) {
			// Compared case-insensitively with getDocumentType, which is «документ» in this class.
			if (mnsDoc.getType().equalsIgnoreCase(getDocumentType())) {
				IzOn.Document.SvIzveschG.SvPolFajl svIzveschG = objFactory.createIzOnDocumentSvIzveschGSvPolFajl();
				svIzveschG.setImjaPostFajl(MNSUtils.getFileNameWithoutExtention(mnsDoc.getOriginalFileName()));
				List<MNSSign> signs = mnsDoc.getSigns();
				// One base64 entry is added per signature, in the order getSigns returns them.
				for (MNSSign sign : signs) {
					svIzveschG.getEcpPolFajl().add(CommonUtils.encodeBase64(new ByteArrayInputStream(sign.getContent())));
				}
				formInput.getDocument().getSvIzveschG().getSvPolFajl().add(svIzveschG);
				mainFileName = mnsDoc.getOriginalFileName();
			}
		}

		formInput.getDocument().setOtprDok(objFactory.createSvUchObm());
		formInput.getDocument().getOtprDok().setEmail(getEMailFromOrg(doc.getOrg()));
		// Sender code: the main org uses ExchangeUtil's tax-authority code. Otherwise a four-digit
		// org system name such as "1234" is used directly, and any other name produces a
		// special-operator block instead.
		if (ExchangeUtil.isMainOrg()) {
			formInput.getDocument().getOtprDok().setKodNo(ExchangeUtil.getSystemNameNO());
		} else {
			String orgDoc = doc.getOrg().getSystemName();
			if (orgDoc.matches("\\d{4}")) {
				formInput.getDocument().getOtprDok().setKodNo(orgDoc);
			} else {
				formInput.getDocument().getOtprDok().setSpecOperat(objFactory.createSvUchObmSpecOperat());
				formInput.getDocument().getOtprDok().getSpecOperat().setIdenSos(ExchangeUtil.getCommunicationStatement());
				formInput.getDocument().getOtprDok().getSpecOperat().setNaimOrg(ExchangeUtil.getCommunicationName());
			}
		}
		formInput.getDocument().setPolDok(objFactory.createSvUchObm());
		// The recipient reuses the confirming party's email and the very same Jul object, so both
		// sections describe the same org.
		formInput.getDocument().getPolDok().setEmail(formInput.getDocument().getPodtvDok().getEmail());
		formInput.getDocument().getPolDok().setJul(formInput.getDocument().getPodtvDok().getJul());

		formInput.setVersForm("5.01");
		formInput.setVersProg("Example Tax Exchange");
		// The tax-authority code passed here is ExchangeUtil.getSystemNameNO() in every branch,
		// even when the sender section used a different code.
		formInput.setIdFile(getAttachFileName(ExchangeUtil.getSystemNameNO(), mainFileName, doc.getType().getSystemName()));

		// сохранение результата работы.
		File answerFile = File.createTempFile("xml", null);
		XMLPersistence.save(formInput, answerFile.getAbsolutePath(), "Windows-1251");

		// The property is derived from docModel's exchange fields. If none matches, an exception
		// is thrown before anything is saved.
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(MNSUtils.getFieldsForExchange(docModel.getContent()));
		if (mnsDocumentProperty != null) {
			DocAttach docAttach = MNSUtils.getDocAttach(mnsDocumentProperty.getAttachType(), true);
			docAttach.setDataFile(answerFile);
			docAttach.setRemoveSource(true);
			docAttach.getData().setTextParam("PACKET_ID", mnsPacketIn.getPacketID());
			// The attachment's name is the form's IdFile plus ".xml".
			MNSUtils.setMNSAttachParams(docAttach, mnsPacketIn, formInput.getIdFile() + ".xml", null);
			docModel.getContent().getAttaches().addAttach(docAttach);
		} else {
			throw new EMNSDocumentPropertyUnknown("Ошибка настройки модели! Нет необходимой записи в таблице MNSDocProperty ", mnsPacketIn.getTransactionType(), docModel.getType().getSystemName());
		}
		// создаем линк на основной документ.
		CommonUtils.createLink(docModel, doc);
		// создаем линк к главному документу пакета.
		Doc mainDoc = null;
		// The packet's main document is the one with the lowest DBID. For example, among DBIDs 42,
		// 17 and 30 it picks 17; an empty list leaves mainDoc null and adds no link.
		List<Doc> docsByTransactionID = MNSUtils.getDocsByTransactionID(mnsPacketIn.getPacketID());
		for (Doc docTrans : docsByTransactionID) {
			if (mainDoc == null || (docTrans.getDBID() < mainDoc.getDBID())) {
				mainDoc = docTrans;
			}
		}
		if (mainDoc != null) {
			CommonUtils.createLink(docModel, mainDoc);
		}
		DocumentFactory.getInstance().saveDocument(docModel);

		ExternalOrg correspondent = null;
		// Exactly one destination is set: the external org whose system name matches the incoming
		// document's org.
		correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());
		List<DocDestination> docDestinations = new ArrayList<DocDestination>(1);
		docDestinations.add(new DocDestination(correspondent));
		Session.getCoreManager().getDocDestinationManager().setDestinations(docModel, docDestinations);

		//создание линков на документ подтверждения приема ЭД.
		for (Doc docToLink : jeDocuments) {
			// Because of the break, only the first MNS_DOCCONFIRMATION document, matched
			// case-insensitively, is linked, in both directions.
			if (docToLink.getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION")) {
				CommonUtils.createLink(docModel, docToLink);
				CommonUtils.createLink(docToLink, docModel);
				break;
			}
		}
	}

	@Override
	protected String getAttachFileName(String codeNO, String mainFileNameIn, String docTypeSystemName) throws SQLException {
		String header = "IZ_";
		if (mainFileNameIn != null) {
			// добавляем первые две части имени исходного файла без разделителя.
			int first_index = mainFileNameIn.indexOf("_");
			// The name needs at least two underscores; otherwise indexOf returns -1 and substring
			// throws.
			header += mainFileNameIn.substring(0, first_index);
			header += mainFileNameIn.substring(first_index + 1, mainFileNameIn.indexOf("_", first_index + 1));
		}
		return generateTheRestOfFileName(header, codeNO, mainFileNameIn);
	}

	/**
	 * Selects which packet entries createAnswerDoc lists, with their signatures, in the notice.
	 */
	protected String getDocumentType() {
		return "документ";
	}

	/**
	 * Генерит ИД файла: начало, дважды код НО, ИД организации из имени исходного файла, текущая дата и уникальный ИД.
	 * @param knoParam - код налогового органа
	 */
	public String generateTheRestOfFileName(String firstPart, String knoParam, String mainFileName) {
		// Example: firstPart "IZ_AABB", code "1234" and file "AA_BB_CC_DD_EE.xml" give
		// "IZ_AABB_1234_1234_DD_<yyyyMMdd>_<id>".
		StringBuilder result = new StringBuilder(firstPart);
		result.append("_").append(knoParam);
		result.append("_").append(knoParam);
		result.append("_").append(getOrgIDFromDocFromPacket(mainFileName)).append("_");
		result.append(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		result.append("_").append(MNSUUIDFactory.getID());
		return result.toString();
	}

	public String getOrgIDFromDocFromPacket(String fileName) {
		// Returns the fourth underscore-separated part, "DD" in "AA_BB_CC_DD_EE.xml". Fewer than
		// four parts throws ArrayIndexOutOfBoundsException, and a null name throws
		// NullPointerException.
		String[] split = fileName.split("_");
		final int orgIDIndex = 3;
		return split[orgIDIndex];
	}

	public String getKno2FromInputFileName(String fileName) {
		// Returns the fifth underscore-separated part. If that is the last part, the extension
		// stays attached, as in "EE.xml".
		String[] split = fileName.split("_");
		final int knoIDIndex = 4;
		return split[knoIDIndex];
	}
}
