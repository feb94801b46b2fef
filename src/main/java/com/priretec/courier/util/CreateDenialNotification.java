/*
 * Builds the refusal-notice XML file for an incoming information message and plugs it into the
 * document-creation flow inherited from CreateAcceptionReceipt, overriding the resulting document
 * state, the file-name prefix and the XML generation. setErrorHolder must be called before
 * generateXMLFile, because the error code and text are read from that holder. generateXMLFile
 * fills a JAXB UoOn tree one section at a time: the addressed legal entity, the notice details
 * with the accepted file names and the error, the sender, the recipient, the signer's name and the
 * receiving tax authority. It then saves the tree to the given file.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal.UoOn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Описание: Класс, предназначенный для создания документа
 * "Уведомление об отказе" и его сохранения в БД
 */
public class CreateDenialNotification extends CreateAcceptionReceipt {
	/**
	 * префикс имени xml-файла уведомления об отказе
	 */
	public static final String NOTICE_FILENAME_PREFIX = "UO_ONINFSOOB";
	/**
	 * Версия формы описания файла '1167003'
	 */
	public static final String FORMAT_VERSION_UO = "5.01";
	/**
	 * код Уведомление об отказе в свободной форме 
	 */
	public static final String NOTICE_REFUSE_KND = "1167003"; 
	/**
	 * информация об ошибке
	 */
	public MNSTaxOrderErrorHolder errorHolder;

	/**
	 * Конструктор
	 * @param infSoobDoc документ "Информационное сообщение" из носителя
	 * @param docTransactionList список исходящих документов, которые нужно отправить НП
	 * @param packet контейнер для исходящих документов адресованный НП
	 * @param docType тип выходного документа  
	 */
	public CreateDenialNotification(Doc infSoobDoc,	List<Doc> docTransactionList,	MNSPacketIn packet, String docType) {
		// All arguments go unchanged to the superclass; infSoobDoc and docList, which
		// generateXMLFile reads, are inherited fields.
		super(infSoobDoc, docTransactionList, packet, docType);
	}
	
	@Override
	public DocState getDocState() throws SQLException {
		// The rejected state is looked up through the state manager of the current session on
		// every call, so each call queries it afresh.
		return Session.getSession().getCurrentCoreManager().getStateManager().getDocStateByID(MNSDocState.TAX_ORDER_REJECTED);
	}
	
	/**
	 * устанавливает информацию об ошибке
	 * @param errorHolder - информация об ошибке
	 */
	public void setErrorHolder(MNSTaxOrderErrorHolder errorHolder) {
		// If this is never set, generateXMLFile throws NullPointerException when it reads the
		// error description.
		this.errorHolder = errorHolder;
	}
	
	@Override
	public String getFilenamePrefix() {
		return NOTICE_FILENAME_PREFIX;
	}

	@Override
	public void generateXMLFile(File file) throws Exception {
		ObjectFactory of = new ObjectFactory();
		UoOn uo = of.createUoOn();
		// Сведения о налоговом органе - получателе налоговой отчетности, куда представлена декларация
		UoOn.Document.SvAdr svAdr = of.createUoOnDocumentSvAdr ();
		UoOn.Document.SvAdr.Jul jul = of.createUoOnDocumentSvAdrJul();
		// INN and KPP are looked up by the database id of the information message, while the
		// organisation name comes from the session's current organisation.
		jul.setInnJul(MNSTaxOrderChecker.getINNSvNP(infSoobDoc.getDBID()));
		jul.setKpp(MNSTaxOrderChecker.getKppSvNP(infSoobDoc.getDBID()));
		jul.setNaimOrg(Session.getSession().getCurrentOrg().getName());
		svAdr.setJuL(jul);
		//Сведения об уведомлении об отказе в приеме
		UoOn.Document.SvedUvedOtkaz svedUO = of.createUoOnDocumentSvedUvedOtkaz();
		UoOn.Document.SvedUvedOtkaz.ObshSvUved obshSvUved = of.createUoOnDocumentSvedUvedOtkazObshSvUved();
		obshSvUved.setDataNapr(getDateAndTimeOfSendInfSoob().getDateOfSending());
		obshSvUved.setVrenNapr(getDateAndTimeOfSendInfSoob().getTimeOfSending());
		// The receipt date is the message's creation date, written as two-digit day, two-digit
		// month and four-digit year separated by dots.
		obshSvUved.setDataPost((new SimpleDateFormat("dd.MM.yyyy")).format(infSoobDoc.getCreateDate()));
		obshSvUved.setKnd("1184001");
		obshSvUved.setNaimVydDok(NAME_INFSOOB);
		// The source file name is listed first, then one name per document in docList. Each of
		// those documents must have its first attach be a DocAttach, or the list lookup or the
		// cast throws.
		obshSvUved.getImyaPrinyatFaila().add(getFileNameWithOutExtension(getSourceFileName()));
		for (Doc attachedDocs : docList) 
			obshSvUved.getImyaPrinyatFaila().add(getFileNameWithOutExtension(((DocAttach) attachedDocs.getContent().getAttachList().get(0)).getData().getTextParam(AttachParams.FileName)));
		svedUO.setObshSvUved(obshSvUved);
		UoOn.Document.SvedUvedOtkaz.PerechDyjavNar errors = of.createUoOnDocumentSvedUvedOtkazPerechDyjavNar();
		// Exactly one error entry is added, taken from errorHolder.
		errors.setTekstOsh(errorHolder.getErrorDescription());
		errors.setKodOsh(errorHolder.getErrorCode());
		svedUO.getPerechDyjavNar().add(errors);
		
		//Сведения об отправителе документа
		UoOn.Document.SvOtprDok svOtprDok = of.createUoOnDocumentSvOtprDok();
		UoOn.Document.SvOtprDok.OtprNo otprNo = of.createUoOnDocumentSvOtprDokOtprNo();
		// For the main organisation the sender authority code comes from getOtprNOForMainOrg;
		// otherwise it is the system name. In both cases the authority's name is then resolved
		// from the database by that code.
		if(ExchangeUtil.isMainOrg()){
			otprNo.setKodNo(getOtprNOForMainOrg());
			otprNo.setNaimNo(getNONameFromDB(getOtprNOForMainOrg()));
		} else {
			otprNo.setKodNo(ExchangeUtil.getSystemNameNO());	
			otprNo.setNaimNo(getNONameFromDB(ExchangeUtil.getSystemNameNO()));
		}
		svOtprDok.setOtprNo(otprNo);
		
		
		//Сведения о получателе документа
		UoOn.Document.SvPolDok svPolDok = of.createUoOnDocumentSvPolDok();
		UoOn.Document.SvPolDok.PolJul polJul = of.createUoOnDocumentSvPolDokPolJul();
		polJul.setInnJul(MNSTaxOrderChecker.getINNSvPoluch(infSoobDoc.getDBID()));
		polJul.setKpp(MNSTaxOrderChecker.getKppSvPoluch(infSoobDoc.getDBID()));
		polJul.setNaimOrg(Session.getSession().getCurrentOrg().getName());
		svPolDok.setPolJul(polJul);
		
		//ФИО руководителя организации
		FIOType fioType = of.createFIOType();
		// These name parts fill the FioDoljn section set on the document below.
		MNSUtils.Fio fio = MNSUtils.getFullFilledFio(); 
		fioType.setFamilia(fio.getFamily());
		fioType.setImya(fio.getName());
		fioType.setOtchestvo(fio.getPatronymic());
		
		//НО, которая будет принимать документ
		UoOn.Document.NoProm noProm = of.createUoOnDocumentNoProm();
		// This mirrors the sender choice, but the main organisation uses getPromNOForMainOrg.
		if(ExchangeUtil.isMainOrg()){
			noProm.setNaimNo(getNONameFromDB(getPromNOForMainOrg()));
			noProm.setKodNo(getPromNOForMainOrg());
		} else {
			noProm.setNaimNo(getNONameFromDB(ExchangeUtil.getSystemNameNO()));
			noProm.setKodNo(ExchangeUtil.getSystemNameNO());
		}
		UoOn.Document document = of.createUoOnDocument();
		document.setFioDoljn(fioType);
		document.setSvAdr(svAdr);
		document.setSvedUvedOtkaz(svedUO);
		document.setSvOtprDok(svOtprDok);
		document.setSvPolDok(svPolDok);
		document.setNoProm(noProm);
		document.setKnd(NOTICE_REFUSE_KND);
		uo.setDocument(document);
		// IdFile is the file name cut at the first ".xml", so "abc.xml" gives "abc". A name
		// without ".xml" makes indexOf return -1 and substring throw.
		uo.setIdFile(file.getName().substring(0,file.getName().indexOf(".xml")));
		uo.setVersForm(FORMAT_VERSION_UO);
		uo.setVersProg("GNIVC Courier Corporation");
		
		// The file is written in windows-1251 encoding.
		XMLPersistence.save(uo, file.getAbsolutePath(), "windows-1251");
	}
	
	
}
