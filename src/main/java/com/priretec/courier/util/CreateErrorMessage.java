package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.trsosh.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.trsosh.Sosh;
import com.priretec.courier.model.CommonUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * класс, предназначенный для создания
 * документа "Сообщение об ошибке" 
 * соответсвующего значению кода ошибки
 */
public class CreateErrorMessage {

	/**
	 * Код критической ошибки и ее описание
	 */
	private static final Map<String,String> criticalErrorMap = new HashMap<String, String>();
	
	static{
		// Description for each known error code. generateXMLFile looks the code up here, so a code
		// missing from the map is written with a null description.
		criticalErrorMap.put("0100300003", "Контейнер зашифрован для другого получателя");
		criticalErrorMap.put("0000000002", "Декларация (расчет) содержит ошибки и не принята к обработке");
		criticalErrorMap.put("0100400000", "Нарушение требований формирования транспортного контейнера");
		criticalErrorMap.put("0100400004", "В транспортном контейнере, отсутствует подтверждение даты отправки");
		criticalErrorMap.put("0100700001", "Подтверждение даты отправки не соответствует требованиям формата");
		criticalErrorMap.put("0100100000", "Отсутствие, неправильное указание ЭЦП");
		criticalErrorMap.put("0100100007", "Несоответствие ЭЦП спецоператора ЭЦП, которой подписано подтверждение даты отправки");
		criticalErrorMap.put("0300100002", "Файл xsd-схемы не найден");
	}
	
	
	/*
	 * константы
	 */
	private static final String MNS_ERROR = "MNS_ERROR_OUT";
	/**
	 * Every error message reuses this one name in the TMP directory. createFile deletes any
	 * existing file with that name first.
	 */
	private static final String MNS_ERROR_FILE_NAME = "TR_SOSH.xml";
	private static final String TMPDIR = "TMP"; 
	public static final String XML_FILE_CODING = "windows-1251";

	/*
	 * Свойства создаваемого документа
	 */
	private MNSDocumentProperty property;
	
	/*
	 * Имя файла-контейнера
	 */
	private String containerFileName;
	
	/**
	 * код ошибки
	 */
	private String errorCode;
	
	/**
	 *  информация об основном документе, на который нужно отправить сообщение об ошибке
	 */
	private Doc mainDoc;

	
	/**
	 * Конструктор
	 * @param containerFileName
	 * @param errorCode
	 */
	public CreateErrorMessage(String containerFileName, String errorCode) {
		super();
		this.containerFileName = containerFileName;
		this.errorCode = errorCode;
		try {
			// If this lookup fails, property stays null, and getAttach (also called by createDoc)
			// throws an Exception.
			this.property =  MNSDocumentProperty.getInstanceByJEDocType(MNS_ERROR);
		} catch (Exception e) {
			Log.error("Ошибка получения свойств документооборота для квитанцииОПриеме", e);
			this.property = null;
		}
	}
	
	
	/**
	 * создаёт сообщение об ошибке
	 * @throws Exception 
	 *
	 */
	public void createDoc() throws Exception{
		Doc result = DocumentFactory.getInstance().createDocument(Session.getCoreManager().getDocTypeManager().getType(MNS_ERROR), false);
		File file = createFile(MNS_ERROR_FILE_NAME);
		generateXMLFile(file);
		result.getContent().getAttaches().addAttach(getAttach(file));
		// The document name joins the two property values with "->". For example, exchange type
		// "A" and transaction type "B" give "A->B".
		result.setName(new StringBuffer(property.getExchangeType()).append("->").append(property.getTransactionType()).toString());
		DocumentFactory.getInstance().saveDocument(result);
		//сохранение получателя 
		ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(getNOSysNameFromContainer());
		List<DocDestination> dest = new ArrayList<DocDestination>(1);
		dest.add(new DocDestination(correspondent));
		Session.getCoreManager().getDocDestinationManager().setDestinations(result, dest);
		
		// создание связи между основным документом и сообщением об ошибке
		
    	if(null == this.mainDoc)
    		return;
		//проверяем подпись
		checkSign(this.mainDoc);
		
		// The link is created in both directions, so each document lists the other.
		CommonUtils.createLink( this.mainDoc, result);
		CommonUtils.createLink( result, this.mainDoc); 
   
		// The main document gets state 4006. Linked documents get it too, except earlier error
		// messages, which keep their own state.
		mainDoc.setState(Session.getSession().getCurrentCoreManager().getStateManager().getDocStateByID(MNSDocState.ERROR));
		// Установим стутус 4006 и для документов, связанных с основным
		List<Link> links = mainDoc.getContent().getLinkList();
		for(Link link : links){
			if(!link.getLinkDoc().getType().getSystemName().equalsIgnoreCase(MNS_ERROR))
				link.getLinkDoc().setState(Session.getSession().getCurrentCoreManager().getStateManager().getDocStateByID(MNSDocState.ERROR));
		}

	}
	
	
	/**
	 * Создание файла
	 * @param fileName - название файла
	 * @return созданный файл
	 * @throws IOException
	 */
	public File createFile(String fileName) throws IOException{
		// TMP is relative to the working directory. createNewFile throws IOException if that
		// directory does not exist.
		File file = new File(TMPDIR, fileName);
		if(file.exists()) file.delete();
		file.createNewFile();
		file.deleteOnExit();
		return file;
	}
	
	/**
	 * формирует XML-файл по документу 'Сообщение об ошибке'  и сохраняет его в файле file.
	 * @param file  файл для сохранения XML-описания документа 'Сообщение об ошибке'
	 * @throws Exception
	 */
	public void generateXMLFile(File file) throws Exception{
		ObjectFactory of = new ObjectFactory();
		Sosh sosh = of.createSosh();
		sosh.setKodOshibki(errorCode);
		sosh.setOpisaniye(criticalErrorMap.get(errorCode));
		XMLPersistence.save(sosh, file.getAbsolutePath(), XML_FILE_CODING);
	}
	
	/**
	 * формирует вложение (присоединяемый файл)
	 * @param attachFile - файл, который нужно присоединить
	 * @return вложение (присоединяемый файл)
	 * @throws Exception
	 */
	public DocAttach getAttach(File attachFile) throws Exception{
		DocAttach docAttach = null;
		if (property == null)
			throw new Exception("Свойства документооборота для документа 'сообщениеОбОшибке' не получены");
		try{
			// After EUnknownAttachType the exception is logged and thrown again.
			docAttach = MNSUtils.getDocAttach(property.getAttachType(), true);
		} catch (EUnknownAttachType eUnknownAttachType){
			Log.error("Ошибка создания вложения для документа 'сообщениеОбОшибке'", eUnknownAttachType);
			eUnknownAttachType.printStackTrace();
			throw eUnknownAttachType;
		}
		// присоединяем XML-файл
		docAttach.setDataFile(attachFile);
		docAttach.setRemoveSource(true);
		docAttach.getData().setTextParam(AttachParams.FileName, attachFile.getName());
		// Вычленяем UID_Packet из имени файла-контейнера
		String packetID = MNSUtils.getXMessageIDFromFileName(containerFileName);
		// кладем его в вложение
		docAttach.getData().setTextParam("PACKET_ID", packetID );
		return docAttach;
	}
	
	/**
	 * получает системное имя НО из названия файла-контейнера 
	 * @return имя НО (вторая часть имени файла-контейнера, разделённого символом '_')
	 */
	public String getNOSysNameFromContainer(){
		// For example, "A_B_C" gives "B". A name with no '_' throws
		// ArrayIndexOutOfBoundsException.
		return containerFileName.split("_")[1];
	}
	
	/**
	 * устанавливает информацию об основном документе, на 
	 * который нужно отправить сообщение об ошибке
	 * @param mainDoc информация об основном документе
	 */
	public void setMainDoc(Doc mainDoc) {
		this.mainDoc = mainDoc;
	}
	
	/**
	 * The main document is checked together with its linked documents of types MNS_DOC,
	 * MNS_DOCENCLOSURE and MNS_DOCCONFIRMATION. If reading the links fails, the error is logged
	 * and the check still runs on the documents already collected.
	 */
	public void checkSign(Doc mainDoc){
		
				DocSignCheckTask check = new DocSignCheckTask();
				List<Doc> list = new ArrayList<Doc>();
				list.add(mainDoc);
				try {
					List<Link> links = mainDoc.getContent().getLinkList();
					for(Link link : links){
						if(link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DOC")
								|| link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DOCENCLOSURE")
								|| link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION")) 
							list.add(link.getLinkDoc());
					}
				} catch (Exception e) {
					Log.error("Ошибка при проверке подписи.", e);
				}
				check.checkDocList(new SessionKeyManager(), list);
				}
				
				
			
	}
