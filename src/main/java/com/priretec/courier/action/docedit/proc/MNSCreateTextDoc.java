package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Edit procedure that writes the PRICH field into a Windows-1251 text file, attaches it in place
 * of every existing attachment, then adds either the old-format info attachment and description
 * link or the exchange inventory.
 */
public class MNSCreateTextDoc extends AbstractEditProc {
	public static final String ATTR_SUBJECT_MAIL = "Тема письма: ";

	public static final String ATTR_CATEGORY_MAIL = "Категория письма: ";

	private static final String ATTR_FILE_CODE_PAGE = "Windows-1251";

	private static final String ATTR_MAIL_FILE_NAME = "обращение.txt";

	public static final String ATTR_MAIL_FILE_NAME_DESC = "TR_PISRAS.xml";

	private String attachFileName = "";

	private boolean oldFormat = false;

	public MNSCreateTextDoc() {
		super("Формирование вложения Письмо");
	}

	public void invoke(IEditActionAccess acc, DocContent docContent, String value) throws Exception {

		try {
			// Old format is used only when both the global exchange setting and this document
			// type's property ask for it.
			MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(docContent.getOwnedDoc().getType().getSystemName());
			if (ExchangeUtil.isOldFormat() && docProp != null && docProp.isOldFormat()) {
				oldFormat = true;
			}

			//Объект-файл вложения
			File file = getFile(docContent);
			//удаление файла при выходе
			file.deleteOnExit();
			// Получение списка вложений
			List<DocAttach> attachList = docContent.getAttachList();

			// In old format the document is saved and given default destinations before the
			// attachment file name is derived from it.
			if (oldFormat) {
				DocumentFactory.getInstance().saveDocument(docContent.getOwnedDoc());

				Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(docContent.getOwnedDoc());
			}

			// Выбор имени файла вложения и удаление имеющихся вложений
			if (attachList.size() > 0) {
				// Every existing attachment is removed. The file name is kept from the last one
				// whose base type is not "MNSNotSign". If all of them are "MNSNotSign",
				// a new name is generated.
				boolean nameChosen = false;
				for (DocAttach attach : attachList) {
					if (!attach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
						attachFileName = attach.getData().getTextParam(AttachParams.FileName);
						nameChosen = true;
					}
					docContent.getAttaches().removeAttach(attach);
				}
				if (!nameChosen) {
					initializeAttachFileName(docContent);
				}
			}
			//если нет вложения
			else {
				// A document with no attachments at all gets a newly generated name.
				initializeAttachFileName(docContent);
			}

			MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(docContent);
			MNSDocumentProperty mnsDocumentProperty = null;
			// A field exchange, when present, decides the property; otherwise the content's own
			// type does. An unknown type throws, and is logged and rethrown below.
			if (fieldExchange == null) {
				mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docContent.getType().getSystemName());
			} else {
				mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
			}
			if (mnsDocumentProperty == null) {
				throw new EMNSDocumentPropertyUnknown(docContent.getType().getSystemName());
			}
			//получение типа вложения
			String attachType = mnsDocumentProperty.getAttachType();
			//создание вложения
			DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
			// ID обмена
			String idPacket = MNSUUIDFactory.getID();

			// Формирование вложения
			docAttach.setRemoveSource(true);
			docAttach.setDataFile(file);
			// The attachment carries the chosen name, not the temporary file's name.
			docAttach.getData().setTextParam(AttachParams.FileName, attachFileName);
			// The same idPacket goes to the info attachment or inventory below, tying them to this
			// attachment.
			docAttach.getData().setTextParam("PACKET_ID", idPacket);

			//добавление вложения в документ
			docContent.getAttaches().addAttach(docAttach);
			docContent.getOwnedDoc().setName(docContent.getOwnedDoc().getType().getName());

			if (oldFormat) {
				OldFormatUtils.addInfoAttach(docContent, attachFileName, idPacket);

				boolean existDesc = false;
				// A description document is created only when no linked DESCRIPTION_DOC exists, so
				// repeated runs add no second one. Null links and links without a document are
				// skipped.
				for (Link link : docContent.getLinkList()) {
					if (link == null) {
						continue;
					}
					Doc linkDoc = link.getLinkDoc();
					if (linkDoc != null && linkDoc.getType().getSystemName().equals("DESCRIPTION_DOC")) {
						existDesc = true;
						break;
					}
				}
				if (!existDesc) {
					Doc docDesc = OldFormatUtils.createDescDoc("письмо.txt", attachFileName);
					DocumentFactory.getInstance().saveDocument(docDesc);

					MNSUtils.createLink(docContent.getOwnedDoc(), docDesc);
				}
			} else {
				// Формирование описи обмена
				MNSUtils.createOpisMail(docContent, idPacket);
			}
			// Сохранение документа
			DocumentFactory.getInstance().saveDocument(docContent.getOwnedDoc());
			// Установка на документ адресатов по умолчанию
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(docContent.getOwnedDoc());
			// Запись расширенных полей документа
			OldFormatUtils.setExtendedDocAttributes(docContent, attachFileName);

		} catch (Exception ex) {
			// Failures are logged and rethrown. Steps already done, such as removed attachments or
			// a saved document, stay as they are.
			Log.error("Ошибка формирования вложения документа письмо", ex);
			throw ex;
		}
	}

	/**
	 * Old format derives the name from the owned document with prefix "T"; otherwise the fixed
	 * name is used.
	 */
	protected void initializeAttachFileName(DocContent docContent) throws Exception {
		if (oldFormat) {
			attachFileName = OldFormatUtils.getFileNameForFreeFormatDoc("T", docContent.getOwnedDoc());
		} else {
			attachFileName = ATTR_MAIL_FILE_NAME;
		}
	}

	/**
	 * Creates a temporary file holding the PRICH value. The writer is closed even if the write
	 * fails; deleting the file is left to the caller.
	 */
	protected File getFile(DocContent docContent) throws Exception {
		//создание временного файла
		File file = File.createTempFile("письмо", null);
		//создание потока для записи файла
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), ATTR_FILE_CODE_PAGE));
		//запись значения поля в файл
		try {
			bw.write(docContent.getField("PRICH").getValue());
		} finally {
			bw.close();
		}
		return file;
	}

	/**
	 * Запись расширенных полей документа (имя файла).
	 *
	 * @param docContent документ
	 * @throws Exception ошибка записи
	 */
	public void setExtendedDocAttributes(DocContent docContent) throws Exception {
		for (int i = 0; i < docContent.getAttachList().size(); i++) {
			DocAttach da = (DocAttach) docContent.getAttachList().get(i);
			String filename = da.getData().getTextParam(AttachParams.FileName);
			if (!filename.startsWith("TR")) {
				break;
			}
		}
		Map<String, Object> params = new HashMap<String, Object>(1);
		// FILENAME is always the fixed plain-format name, whatever the attachments are called.
		params.put("FILENAME", ATTR_MAIL_FILE_NAME);
		DocAttributesManager.getInstance().setParameters(docContent.getOwnedDoc().getDBID(), params);
	}
}
