package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;
import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

/**
 * Класс - Обработка протоколов по 2НДФЛ
 */
public class MNSFileFormatPriretecReportMNS2NDFL_Proto_OldFormat extends
        MNSFileFormatPriretecReportDefault_OldFormat {

	/**
	 * The protocol prefix has 4 characters, which is what substring(4) below strips to build the
	 * register name.
	 */
	private static final String PREFIX_2NDFL_PROTOCOL = "прот";
	private static final String PREFIX_2NDFL_REGISTER = "реестр";
	
	/**
	 * Этот метод не реализован
	 */
	@Override
	public void writeDoc(OutputStream os, Doc doc, Org correspondent)
			throws Exception {}

	/**
	 * Создается основной документ (протокол)
	 * Создаются остальные документы контейнера, обычно это документ с реестром
	 * Документы записываются в папку "Документы (входящие)"
	 * Создаются связи:
	 * 	1) между основным документом и остальными
	 * 	2) между основным документом и исходным документом, найденным по идентификатору файла
	 */
	@Override
	public Doc readDoc(DocumentSource source, Object[] obj) throws Exception {
		Org org = source.getFileCreator();
		ExchangeAgreement agreement = org.getExchangeAgreement();
		
		String originalFileName = source.getOriginalFileName();
		
		ZipInRus zip = new ZipInRus(source.getStream());
		
		
		Folder fldInput = Session.getSession().getCurrentOrg()
									.getRootFolder().getSubFolder("Документы (входящие)");
		
		Doc doc = null;
		Doc mainDoc = null;
		List<Doc> docList = new ArrayList<Doc>(1);
	
		
		// <Тип файла 2Ндфл, Список [имя файла, контейнер]>
		Map<String, List<Object[]>> fileMap = new HashMap<String, List<Object[]>>(1);
		
		// The protocol is the entry whose name equals the received file name; its signature ends
		// with ".gni.sgn1".
		String protFileName = new StringBuffer(originalFileName).toString().toUpperCase();
		String protFileNameSign = new StringBuffer(protFileName).append(".gni.sgn1").toString().toUpperCase();
		
		// The register name is the protocol name with its first 4 characters replaced by the
		// register prefix, e.g. "протABC.xml" becomes "РЕЕСТРABC.XML".
		String regFileName = new StringBuffer(PREFIX_2NDFL_REGISTER).append(originalFileName.substring(4)).toString().toUpperCase();
		String regFileNameSign = new StringBuffer(regFileName).append(".gni.sgn1").toString().toUpperCase();

		
		try {
			// Checked inside try so the zip stream is still closed when the type is unknown.
			if(obj == null || obj.length == 0)
				throw new Exception("Принят документ неизветного типа !");
			
			
			// Пакет с 1. реестром ошибок;  2. протоколом.
			ZipEntryRus ze;
			
			while ((ze = zip.getNextEntry()) != null) {
				String name = ze.getName();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Each entry is read fully into memory before closeEntry, because the entries are
				// processed only after the whole archive has been read.
				StreamPump.pumpStreams(zip, os);
				
				zip.closeEntry();
				
				// Entries that match neither the protocol nor the register names are read and then
				// dropped.
				Object[] entryInfo = {name, os};
				// Файл протокола или его сигнатура
				if(name.equalsIgnoreCase(originalFileName)
						|| name.toUpperCase().indexOf(protFileNameSign) != -1) {
					List<Object[]> list = fileMap.get(PREFIX_2NDFL_PROTOCOL);
					if(list == null)
						list = new ArrayList<Object[]>(1);
					
					list.add(entryInfo);
					fileMap.put(PREFIX_2NDFL_PROTOCOL, list);
				}
				if(name.equalsIgnoreCase(regFileName)
						|| name.toUpperCase().indexOf(regFileNameSign) != -1) {
					List<Object[]> list = fileMap.get(PREFIX_2NDFL_REGISTER);
					if(list == null)
						list = new ArrayList<Object[]>(1);
					
					list.add(entryInfo);
					fileMap.put(PREFIX_2NDFL_REGISTER, list);
				}
				
			}
			
			// Обработка. Разложить по типу файла (основной, не основной)
			for(List<Object[]> listZipEntry : fileMap.values()) {
				
				doc = null;
				List<ByteArrayOutputStream> listSigns = new ArrayList<ByteArrayOutputStream>(1);
				
				for(Object[] pair: listZipEntry) {
					String name = (String) pair[0];
					ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) pair[1];
				
					boolean isFileSign = name.toLowerCase().indexOf(".sgn") != -1;
					
					if (isFileSign) {// Сигнатура к основному файлу
						// Добавляем в список сигнатур
						listSigns.add(byteArrayOutputStream);
					} else {
						// Получить файл свойства документа.
						Object[] docProp = MNSDocumentPropertyOldFormat
								.getPropertyByFileNamePattern(name,
										MNSDocumentPropertyOldFormat.INPUT);
						// Files not matched by pattern code 1 are logged and skipped. No document
						// is created for them.
						if (docProp == null || docProp.length == 0) {
							Log.error("Принятый контейнер "
									+ originalFileName
									+ " содержит неизвестный файл " + name + "\n");
							
							continue;
						} else {
							String docType = (String) docProp[MNSDocumentPropertyOldFormat.DOCTYPE];
							String docAttachType = (String) docProp[MNSDocumentPropertyOldFormat.ATTACH_TYPE];
							if (docAttachType == null
									|| docAttachType.length() == 0) {
								docAttachType = "MNS";
							}
						
							doc = MNSUtils.createDoc(docType, org, true);
	
							doc.setName(doc.getType().getName());
	
							setFields(doc, name);
	
							// Создание вложения
							createAttach(doc, // Документ, в который вложить файл
									new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), // Поток контейнера
									name, // Имя вложения (файл, который вложить)
									docAttachType);
							
							// Установить атрибут Имя документа
							doc.setName(name);
	
							// Если протокол
							if (name.equalsIgnoreCase(protFileName)) { 
								
								// Бывший основной запишем в вложенные, новый поставим за основной
								if (mainDoc != null){
	
									// A register that was made main before the protocol was
									// reached is moved to the linked list here.
									docList.add(mainDoc);
								}
								
								mainDoc = doc;
							}
							
							// Протокол не найден
							if (name.toUpperCase().indexOf(regFileName) != -1 && mainDoc == null)
								mainDoc = doc; // Считаем его основным
						}
					}
				}
				
				// Сигнатуры к последнему созданному документу
				if (!listSigns.isEmpty() && doc != null) {
					SignBlock signBlock = new SignBlock(
						agreement.getSignAlgorithm(), agreement.getSignFormat());
					for(ByteArrayOutputStream os : listSigns) { 
						ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
						
						createSignBlockData(signBlock, is);
					}
		
					doc.getContent().getSigns().setLegacySigns(signBlock);
				}
				
				// Every document except the final main one ends up in docList.
				if (doc != null && !doc.equals(mainDoc))
					docList.add(doc);	
			}	
		} finally {
			zip.close();
		}
		
		if (mainDoc == null)
			throw new Exception("Принятый контейнер " + originalFileName + " не содержит протокола или реестра");
		
		linkDocs(mainDoc, docList, fldInput);
		
		// The file ID is the text between the first "_" and the first "." of the main document's
		// name, e.g. "прот_ABC.xml" gives "ABC". The source document is looked up as "ABC.xml".
		String fileID = mainDoc.getName().substring(mainDoc.getName().indexOf("_")+1,mainDoc.getName().indexOf("."));
		String fileNameSrcDoc= fileID + ".xml";
		Doc srcDoc = MNSUtils.getDocById(OldFormatUtils.getDocIdFromExtendedDocAttributesByFileName(fileNameSrcDoc, true));
		if (srcDoc != null) {
			MNSUtils.createLink(mainDoc, srcDoc);
			// The source document is also linked to the first document in docList, which is
			// usually the register.
			if (!docList.isEmpty())
				MNSUtils.createLink(srcDoc, docList.get(0));
			srcDoc.getContent().getLinks().save();
		}
		return mainDoc;
	}
	
	/**
	 * Этот метод не реализован
	 */
	@Override
	public void createAnswerDoc(Doc doc, Object[] prop, String originalFileName)
			throws Exception {}

	/**
	 * Этот метод не реализован
	 */
	@Override
	public void exportInputDoc(Doc doc, File exportDir) {}

	
	
	/**
	 * Связывает документы
	 * 
	 * @param mainDoc - Основной документ
	 * @param docList - Список документов для связи
	 * @param fld - Папка
	 * @param state - Состояние документа (-10000000 - не менять)
	 * @throws Exception
	 */
	private void linkDocs(Doc mainDoc, List<Doc> docList, Folder fld, int state) throws Exception {
		
		// Each document is moved to the given folder and saved before its state is set and it is
		// linked to the main document.
		for (Doc doc : docList) {
			doc.setFolder(fld);
			DocumentFactory.getInstance().saveDocument(doc);
			
			if(state != -10000000)
				doc.setState(MNSDocState.fromId(state));
			
			MNSUtils.createLink(mainDoc, doc);
		}		
	}
	
	/**
	 * Always passes state 12, so every linked document has its state set.
	 */
	private void linkDocs(Doc mainDoc, List<Doc> docList, Folder fld) throws Exception {
		linkDocs(mainDoc, docList, fld, 12);
	}
}
