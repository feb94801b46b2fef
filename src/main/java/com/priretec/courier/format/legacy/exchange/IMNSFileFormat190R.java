package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipFile;

/*
 * Правила хранения и разбора контента документов
 */
public interface IMNSFileFormat190R {
	/*
	 * Записывает данные для формируемого документа в OutputStream
	 */
	public void writeDoc(OutputStream os, Doc doc, Org org
			, MNSDocumentProperty prop 
			) throws Exception;
	
	/*
	 * Формирует имя файла по документу (файл пока не существует)
	 */
	public File createFileName(File path, Doc doc
			, MNSDocumentProperty prop 
			) throws Exception;

	/*
	 * Возвратит имя файла для сохранения принятого в УУОТ документа из zip
	 */
	public String getUUIDFileName(File path, Doc doc) throws Exception;
	
	/*
	 * Формирует ответные документы
	 */
	public void createAnswerDoc(ZipFile zipFile, OpisPacket opis, Doc answerDoc, List<Doc> linkedAnswerDocs, 
			MNSPacketIn mnsPacket
			, MNSDocumentProperty prop 
			) throws Exception;
	/*
	 * Выставляет состояние для основного документа после проверки принятого в УУОТ пакета и ответных документов на них
	 */
	public void setMainDocState(Doc mainDoc, MNSDocumentProperty prop, List<Doc> linkedDocs) throws Exception;
	
	/*
	 * Проставляет связи для документа
	 */
	public void linkDocs(Doc mainDoc 
			, MNSDocumentProperty prop 
			) throws Exception;
	
	/*
	 * Возвратит тип вложения для документа
	 * 
	 * opis - не передавать для формируемых документов
	 */
	public String getAttachType(Doc mainDoc, MNSDocumentIn opis
			, MNSDocumentProperty prop 
			) throws Exception;

	/*
	 * Выставляет имя первого вложения в традиционном формате документа
	 */
	public void setDefaultAttachName(Doc doc) throws Exception;
}
