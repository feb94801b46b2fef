package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.process.forms.NumberOfCopiesDlg;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Window;
import java.io.File;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.CreateDover;

public class CopyReference extends DocListProcess {

	private int copiedCount = 0;
	
	private int copyCount;
	private boolean isUP;

	private static final String DIALOG_TITLE = "Копирование документа";


	/**
	 * Destinations come from the source's owned document when it has any; otherwise the defaults
	 * are set only for the main organization, and the copy is left without destinations. The copy
	 * is saved in every case.
	 */
	private void copyDestinations(Doc doc, Doc newDoc) throws Exception {
		List<DocDestination> dest = MNSUtils.getDestination(doc.getContent().getOwnedDoc());
		if (dest != null && dest.size() > 0) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(newDoc, dest);
		} else if (ExchangeUtil.isMainOrg()) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(newDoc);
		}
		DocumentFactory.getInstance().saveDocument(newDoc);
	}
	
	
	/**Копирование вложений ЭД ObrNP501*/
	private void copyObrNP501Attach(Doc doc, Doc newDoc) throws Exception {
		
		// A document without content or attaches gets no new attaches and is not saved here.
		if (doc.getContent() == null || doc.getContent().getAttaches() == null || doc.getContent().getAttaches().size() == 0) {
			return;
		}
		// One PACKET_ID per call is shared by every attach of this copy, so each copy gets its own
		// packet id.
		String newUID = MNSUUIDFactory.getID();
		//Временный файл для файла с префиксом TR_
		File trFile;
		DocAttach docAttach;
		//Для каждого атача из Дока идет новый атач для копии дока
		for (DocAttach da : doc.getContent().getAttaches()) {
			if (da != null) {
				String fileName = da.getData().getTextParam(AttachParams.FileName);
				//Файлы с префиксом TR_
				if (fileName.toUpperCase().startsWith("TR_")) {
					// TR_ files go unchanged into the working directory under their own name and
					// are deleted when the JVM exits.
					trFile = new File(System.getProperty("user.dir"), fileName);
					da.getData().exportToFile(trFile);
					trFile.deleteOnExit();
					docAttach = MNSUtils.getDocAttach(da.getAttachType().getSystemName(), true);
					docAttach.setRemoveSource(true);
					docAttach.getData().setTextParam(AttachParams.FileName, da.getData().getTextParam(AttachParams.FileName));
					docAttach.getData().setTextParam("PACKET_ID", newUID);
					docAttach.setDataFile(trFile);
					newDoc.getContent().addAttach(docAttach);
				} else {
					try {
						//Создаем временный файл из ObrNP501 для копии этого ЭД, для этого берем xml атача из исходного ЭД
						String tempFileName = da.getData().exportToFile().getAbsolutePath();
						//Если обратите внимание, это тот же ObrNP501, что и в исходном ЭД
						ObrNP501 obrNP501 = (ObrNP501)XMLPersistence.load(ObrNP501.class, tempFileName);
						//Дата
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
						SimpleDateFormat stringDateFormat = new SimpleDateFormat("yyyyMMdd"); 
						//Получаем текущую дату
						Date nowDate = new Date();
						//Записываем ее в ObrNP501;
						obrNP501.getDocument().setDataDok(dateFormat.format(nowDate));
						
						//Берем исходный idFile и заменяем его дату на дату создания копии
						String idFile = da.getData().getTextParam(AttachParams.FileName).substring(0, 39) + stringDateFormat.format(nowDate) + "_" + MNSUUIDFactory.getID(true, true);
						// idFile keeps the first 39 characters of the source file name, then the
						// current date as yyyyMMdd, "_" and a new id. A shorter name throws here,
						// and the catch below logs and rethrows it.
						obrNP501.setIdFile(idFile);
						//Получаем фабрику для создания секции ObrNP501.Document.ObraschInf.Pril
						ObjectFactory objectFactory = new ObjectFactory();
						// KolFail is zero, so the copy declares no appendices, matching the
						// "without attachments" final message.
						ObrNP501.Document.ObraschInf.Pril pril = objectFactory.createObrNP501DocumentObraschInfPril();
						//Устанавливаем количество приложений
						pril.setKolFail(BigInteger.ZERO);
						//Устанавливаем секцию в ObrNP501
						obrNP501.getDocument().getObraschInf().setPril(pril);
						//Сохраняем ObrNP501 во временном файле
						XMLPersistence.save(obrNP501, tempFileName, "windows-1251");
						//Берем атач в который будем сохранять файл с расширением .xml 
						docAttach = MNSUtils.getDocAttach(da.getAttachType().getSystemName(), true);
						//Берем файл, который уже изменили
						File newAttachFile = new File(tempFileName);
						//Устанавливаем файл
						docAttach.setDataFile(newAttachFile);
						//Удаление исходного файла
						docAttach.setRemoveSource(true);
						//Изменяем имя атача
						docAttach.getData().setTextParam(AttachParams.FileName, idFile + ".xml");
	
						docAttach.getData().setTextParam("PACKET_ID", newUID);
						
						//Добавляем измененный док в новый Doc
						newDoc.getContent().addAttach(docAttach);
						
						//новый аттрибут
						setExtendedDocAttributes(newDoc.getContent(), idFile + ".xml");
					} catch (Exception e) {
						// A failed attach is logged and rethrown, so the copy is not saved here.
						Log.error("Не удалось обновить аттач ObrNP501", e);
						throw e;
					}		
				}
			}
		}
		DocumentFactory.getInstance().saveDocument(newDoc);
	}

	/**
	 * The owned document is saved before its DBID is read, and the FILENAME attribute is set on
	 * that id.
	 */
	public void setExtendedDocAttributes(DocContent content, String filename) throws Exception {
		try {
			Doc ownedDoc = content.getOwnedDoc();
			DocumentFactory.getInstance().saveDocument(ownedDoc);
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put("FILENAME", filename);
			DocAttributesManager.getInstance().setParameters(ownedDoc.getDBID(), params);
		} catch (Exception e) {
			// Any failure is rethrown wrapped in a plain Exception.
			throw new Exception(e);
		}
	}
	
	private Doc createDoverAsDoc(String docType, File file, Dover dover, String packageId, Doc doc) throws Exception {
		// Used when no MNSDocumentProperty exists for the type.
		String attachTypeDefault = "MNSдоверенность";
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc doverDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType = mnsDocumentProperty == null ? attachTypeDefault : mnsDocumentProperty.getAttachType();
		//имя вновь созданного документа
		doverDoc.setName(doverDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		// The dover file is kept on disk after attaching.
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		docAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		doverDoc.getContent().getAttaches().addAttach(docAttach);
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(dover);
		addFileDoverMNS.infillDoc(doverDoc);
		DocumentFactory.getInstance().saveDocument(doverDoc);
		//копируем корреспондента
		List<DocDestination> dest = MNSUtils.getDestination(doc.getContent().getOwnedDoc(), file);
		if (dest != null && dest.size() > 0) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doverDoc, dest);
		} else if (ExchangeUtil.isMainOrg()) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doverDoc);
		}
		DocumentFactory.getInstance().saveDocument(doverDoc);
		return doverDoc;
	}
	
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		// With more than one document, this initial result is returned unchanged after the
		// message.
		List<ProcessResult> result = getProcessResult();

		// Only a single selected document is copied; the lock is released in finally even if
		// copying throws.
		if (docList.size() == 1) {
			putSMLLock(docList);
			try {
				result = execute(pi, new UtilDocIterator(docList.iterator(), docList.size()));
			}
			finally {
				removeSMLLock(docList);
			}
		}
		else {
			String mesage = "Выбрано более одного документа.\n" +
			                "Создание копии возможно только при выборе одного документа ";

			JOptionPane.showMessageDialog(UITools.getActiveWindow(), mesage, "Выбор документа", JOptionPane.INFORMATION_MESSAGE, null);
		}
		return result;
	}
	
	public boolean execute(Doc doc) throws Exception {
		if (doc == null) return false;
		isUP = MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName()); //определяем режим работы
		copyCount = getCopyCount();                     //определяем количество копий
		copiedCount = 0;
		// A count of zero means the dialog was cancelled.
		if (copyCount == 0) {
			JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Действие отменено пользователем.", DIALOG_TITLE, JOptionPane.PLAIN_MESSAGE);
			return false;
		}
		Doc newDoc;
		//создаем копии ЭД
		for (int i = 0; i < copyCount; i++) {
			newDoc = null;
			//для УП и для ЕСХД копирование разное
			//в УП для копии дополнительно создается доверенность (Dover)
			if (isUP) { //копируем ЭД
				// The copy is made before the dover is known, so the attaches are already stored;
				// a copy that the user then declines is deleted.
				newDoc = DocumentFactory.getInstance().copyDocument(doc, false);
				newDoc.setName(doc.getName());
				copyObrNP501Attach(doc, newDoc);

				final ReportFileProperty reportFileProperty = new ReportFileProperty(
					newDoc.getField("inn").getValue(),
					newDoc.getField("kpp").getValue(),
					newDoc.getField("name").getValue(),
					newDoc.getField("family").getValue(),
					newDoc.getField("patronymic").getValue(),
					newDoc.getField("kno2").getValue()
					);
				CreateDover createrDover = new CreateDover(this.getRule().getActionAccess().getParentComponent(), reportFileProperty, getDoverAttachFileName(newDoc), getDoverAttachFileName(newDoc));
				File doverFile = createrDover.execute();
				// A null file means no dover was produced; the user decides whether to copy
				// without one.
				if (doverFile != null) {
					Doc doverDoc = createDoverAsDoc("MNS_DOV", doverFile, createrDover.getDover(), getPacketID(newDoc.getContent()), newDoc);
					MNSUtils.createLink(newDoc.getContent().getOwnedDoc(), doverDoc);
					DocumentFactory.getInstance().saveDocument(newDoc);
					//копируем корреспондента
					copyDestinations(doc, newDoc);
					copiedCount++;
				} else {  //ЭД копируется обыкновенно
					String dialogMessage = 
						"Не найдено доверенностей для:\n" +
						"ФИО:" + doc.getField("family").getValue() + " " +
						doc.getField("name").getValue() + " " + doc.getField("patronymic").getValue() + "\n" +
						"ИНН: " + doc.getField("inn").getValue() + "\n" +
						"Копировать документ без доверенности?";
					// Closing this dialog deletes the current copy, as No does, and the loop goes
					// on to the next one.
					int answer = JOptionPane.showConfirmDialog(null, dialogMessage, "Не найдены доверенности", JOptionPane.YES_NO_OPTION);
					//создаем копию
					if (answer == JOptionPane.YES_OPTION) {
						// After this answer, isUP stays false for the rest of the loop, so the
						// remaining copies take the plain branch without asking again.
						isUP = false;
						DocumentFactory.getInstance().saveDocument(newDoc);
						copyDestinations(doc, newDoc);
						copiedCount++;
					} else { //отменяем копирование
						DocumentFactory.getInstance().deleteDocument(newDoc, true);
						// Copies already created in earlier iterations are kept; only the rest of
						// the run stops.
						if (answer == JOptionPane.NO_OPTION)
							return false;
					}
				}
			} else { //копируем ТРО
				newDoc = DocumentFactory.getInstance().copyDocument(doc, false);
				newDoc.setName(doc.getName());
				copyObrNP501Attach(doc, newDoc);
				createRestPartOfDoc(doc, newDoc);
			}
		}
		//сообщаем о количестве созданных копий
		if (copiedCount > 0) {
			String finalMessage = "В папке \"Редактируемые\" создано " + copiedCount + " копия(ий) неформализованного документа без приложений!";
			JOptionPane.showMessageDialog(UITools.getActiveWindow(), finalMessage, "Копирование документа", JOptionPane.INFORMATION_MESSAGE);
		}
		return true;
	}
	
	@Deprecated
	private Doc findDov(Doc doc) {
		Doc dovDoc = null;
		for (Link link : doc.getContent().getOwnedDoc().getContent().getLinks().getLinks()) {
			try {
				if (link != null && link.getLinkDoc().getType().getSystemName().equals("MNS_DOV")) {
					dovDoc = link.getDoc();
					break;
				}
			} catch (Exception e) {
				Log.error("Не удалось найти прилинкованный документ", e);
			}
		}
		return dovDoc;
	}

	/**Получаем количество копий*/
	private int getCopyCount() {
		NumberOfCopiesDlg dialog;
		Window parent = UITools.getActiveWindow();

		// Any window that is not a JFrame is treated as a JDialog owner.
		if (parent instanceof JFrame) {
			dialog = new NumberOfCopiesDlg((JFrame)parent, true);
		} else {
			dialog = new NumberOfCopiesDlg((JDialog)parent, true);
		}
		dialog.setVisible(true);
		// The modal dialog blocks until closed, so the count is read only after the user answers.
		int result = dialog.getNumOfCopies();
		dialog.dispose();
		return result;
	}

	/**Получаем имя файла во вложении, но не TR_*/
	private String getDoverAttachFileName(Doc doc) {
		// Returns the first attach whose name does not start with "TR_" (case-sensitive), or null
		// when there is none.
		for (DocAttach attach : doc.getContent().getAttaches()) {
			if (!attach.getData().getTextParam(AttachParams.FileName).startsWith("TR_")){
				return attach.getData().getTextParam(AttachParams.FileName);
			}
		}
		return null;
	}
		
	/**Получение PacketID*/
	public String getPacketID(DocContent content) {
		String result = "";
		// The prefix here is "TR" without underscore and case-insensitive; the last matching
		// attach wins, and "" is returned when none matches.
		for (DocAttach da : content.getAttaches()) {
			if(!da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR")){
				result = da.getData().getTextParam("PACKET_ID");
			}
		}
		return result;
	}

	/**Для TRO. Создание неформализованного ЭД без приложений и доверенности*/
	public void createRestPartOfDoc(Doc srcDoc, Doc dstDoc) throws Exception {
		// Counted before saving, so a failing save still leaves the copy counted.
		copiedCount++;
		DocumentFactory.getInstance().saveDocument(dstDoc);
		copyDestinations(srcDoc, dstDoc);
	}
}
