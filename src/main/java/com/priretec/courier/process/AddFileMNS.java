package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.oldformat.OldFormatUtils;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.SelectFiles;

/**
 * Attaches a user-chosen file to a document. In the old exchange format the file replaces the
 * document's own signed attachment. Otherwise it goes into a new linked document of type
 * getDocType().
 */
public class AddFileMNS extends DocListProcess {

	/**
	 * Private, so subclasses keep their own constant. The old-format branch of createDoc always
	 * uses this value, not getAttachType().
	 */
	private static final String attachTypeDefault = new StringBuffer("MNS").append("приложениеПисьма").toString();
	/**
	 * Matches any file name.
	 */
	private static final String fileMask = "^.*?$";
	private static final String filetype = "Все файлы";

	protected boolean isOldFormat = false;//признак - является ли форматная версия старой

	public AddFileMNS() {
	}

	public String getAttachType() {
		return attachTypeDefault;
	}

	public String getErrorMessage() {
		return "Не назначены адресаты у Письма.\nНазначьте адресатов и повторите попытку.";
	}

	public boolean execute(Doc doc) throws Exception {
		//Узнаем формат вебсервис или старая версия
		List<DocDestination> destination = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		// A document with no addressees is refused. Returning false tells the caller nothing was
		// done.
		if(destination.size()==0) {
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(),getErrorMessage());
			return false;
		}

		// isOldFormat is set on every call. A document type without MNS properties counts as not
		// old format.
		MNSDocumentProperty docProp = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		isOldFormat = docProp!=null && ExchangeUtil.isOldFormat() && docProp.isOldFormat();

		File[] flist = getFileList();
		// Null means the dialog was cancelled or nothing was chosen. That counts as success, with
		// nothing to do.
		if (flist == null)
			return true;

		//если выбрано больше одного файла, то выдать сообщение и выйти
		if(isOldFormat && flist.length>1) {
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent()
					, "В предыдущей версии приказа, нельзя отправить в одном документе, больше 1 файла!");
			return true;
		}

		for (File file : flist)
		{
			// createDoc runs later on the event thread; execute waits for it below. Its exceptions
			// are logged and registered as this document's errors by CreateDocRunnable.
			SwingUtilities.invokeLater(new CreateDocRunnable(file, doc));
	    }

		// The size check runs while the attachment is still queued. An error is only registered:
		// the queued createDoc still runs.
		List<File> filesToAddList = new ArrayList<File>(flist.length); 
		filesToAddList.addAll(Arrays.asList(flist));
		
		//проверка на максимально допустимый размер добавляемых файлов
		if(MNSUtils.isMaxSizeAttachesToSend(doc, filesToAddList))
			registerError(
					doc
					, Session.getSession().getConfig().getProperty(
							"smtp.maxsize.attaches.message"
							,"Превышен максимальный размер вложений для отправки сообщения"
					)
			);
		// Waits until the queued createDoc calls have run, so their errors are registered first.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return true;
	}

	/** 
	 * Удаляет первое вложение, тип которого не MNSNotSign, и возвращает его параметры.
	 * Если такого вложения нет, то вернет массив с незаполненными элементами
	 * @param doc
	 * @return String[]={String attachType, String FileName, String ID_FILE}
	 */
	protected String[] deleteSignAttach(Doc doc)
	{
		// Removal happens in finally, so the attachment is removed even if reading its parameters
		// throws. The loop is left right after, so the modified list is never iterated further.
		DocContent content = doc.getContent();

		for (DocAttach docAttach: content.getAttachList())
		{
			if(docAttach==null)
				continue;

			if(docAttach.getAttachType().getBaseSystemName().equals("MNSNotSign"))
				continue;

			try
			{
				return new String[]{
						docAttach.getAttachType().getSystemName()
						,(String)docAttach.getData().getTextParam(AttachParams.FileName)
						,(String)docAttach.getData().getTextParam("ID_FILE")};
			}
			finally
			{
				content.getAttaches().removeAttach(docAttach);
			}
		}

		// With no attachments, or only MNSNotSign ones, all three elements are null. Callers test
		// element 0.
		return new String[3];
	}
	
	/**
	 * Заменяет в DocContent имена INFO файлов, на префикс + имя без первого символа
	 * @param doc
	 * @param prefix
	 */
	protected void changeInfoFileName(Doc doc,String prefix)
	{
		DocContent content = doc.getContent();

		for (DocAttach docAttach: content.getAttachList())
		{
			if(docAttach==null)
				continue;


			String attachFileName = (String)docAttach.getData().getTextParam(AttachParams.FileName);

			// The check ignores case. Example: prefix "T", "Q123.info" becomes "T123.info"; the
			// first character is replaced.
			if(attachFileName.toUpperCase().endsWith(".INFO"))
					docAttach.getData().setTextParam(AttachParams.FileName,prefix+attachFileName.substring(1));
		}
	}	
	
	public void createDoc(File file, Doc doc) throws Exception
	{
		
		// ".TXT" in any case gives prefix T; every other file gives D.
		if(isOldFormat)//если версия для обмена старая, то переименовать файлы T и D
		{
			String prefix;

			//определяем тип документа
			if(file.getName().toUpperCase().endsWith(".TXT"))
			{
				prefix="T";
			}
			else
			{
				prefix = "D";
			}

			// The replaced attachment keeps its type and ID, and only its first letter changes.
			// Example: prefix "T", "Q0001234.txt" becomes "T0001234.txt". With nothing to replace,
			// a name is generated from the table and a fresh ID is made.
			String[] attachParam = deleteSignAttach(doc);
			//если не удалось удалить вложение и получить это данные, то по таблице генерировать имя файла
			if(attachParam[0]==null)
			{
				attachParam[0] = attachTypeDefault;
				attachParam[1] = OldFormatUtils.getFileNameForFreeFormatDoc(prefix,doc);
				attachParam[2] = MNSUUIDFactory.getID();
			}
			else
				attachParam[1] = prefix+ attachParam[1].substring(1);

			//добавляем новое вложение отправляемый файл(Qxxxxxxx.txt или Bxxxxxxx.txt, или Txxxxxxx.txt)
			addDocAttach(file,attachParam[1],attachParam[0],doc);

			//замена у info файла вложения имени, на T** или D**
			changeInfoFileName(doc, prefix);

			//удаление DESCRIPTION документа для данного отправляемого документа
			deleteExistLinkDoc(doc.getContent(), "DESCRIPTION_DOC");

			//создание документ опис для новых вложений
			Doc docDesc = OldFormatUtils.createDescDoc(file.getName(),attachParam[1]);

			//документ сохранить в БД
			DocumentFactory.getInstance().saveDocument(docDesc);

			//включение старого и нового документов в связь
			CommonUtils.createLink(doc, docDesc);

			//исходный документ сохранить
			DocumentFactory.getInstance().saveDocument(doc);

			//заполняем в исходном доке доп. поля (документ-вложение D ...)
			OldFormatUtils.setExtendedDocAttributes(doc.getContent(),attachParam[1]);

			//оповещение об изменении содержимого исходного документа
			DocumentFactory.getInstance().fireDocContentChanged(
					new DocContentChangeEvent(doc.getContent(),5,true));

			return;
		}
		else//если версия для обмена с сервисом
		{

			// Service format: the file is not put into doc. It goes into a new document linked to
			// doc.
			DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(getDocType());
			Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
			//Определение типа вложения

			MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());

			String attachType;

			if(mnsDocumentProperty==null)
				attachType=getAttachType();
			else
				attachType=mnsDocumentProperty.getAttachType();

			newDoc.setName(newDoc.getType().getName());

			addDocAttach(file,file.getName(),attachType,newDoc);

			// PacketID
			for(DocAttach da : newDoc.getContent().getAttachList())
			{
				// PACKET_ID is taken from doc's attachment at index 0, so doc must have at least
				// one attachment.
				da.getData().setTextParam("PACKET_ID", doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
			}

			infillDoc(newDoc);

			CommonUtils.createLink(doc, newDoc);

			DocumentFactory.getInstance().saveDocument(newDoc);

			DocumentFactory.getInstance().saveDocument(doc);

			// скопировать адресатов
			List<DocDestination> mainDocDestList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
			// Only the target organisation of each addressee is copied. Each is put into a new
			// DocDestination.
			List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
			for(DocDestination docDest : mainDocDestList) {
				DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
				newDocDestList.add(newDocDest);
			}

			Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, newDocDestList);

			//оповещение о том, что вложения в doc добавлены
			DocumentFactory.getInstance().fireDocContentChanged(new DocContentChangeEvent(doc.getContent(),5,true));
		}

	}

	/**
	 * Добавляет в документ вложение с указанным файлом
	 * @param file
	 * @param attachFileName
	 * @param attachType
	 * @param newDoc
	 * @throws EUnknownAttachType
	 */
	protected void addDocAttach(File file, String attachFileName, String attachType, Doc newDoc) throws EUnknownAttachType {
			
		DocAttach docAttach = MNSUtils.getDocAttach(attachType,true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, attachFileName);
		newDoc.getContent().getAttaches().addAttach(docAttach);
		
	}



	/**
	 * Удаляет документ дочерний с типом docType, указанный в документе docContent
	 * @param docContent - документ в который входит дочерний документ
	 * @param docType - типе дочернего документа, который нужно удалить
	 * @throws Exception
	 */
	protected void deleteExistLinkDoc(DocContent docContent,String docType) throws Exception
	{
		Doc delDoc = null;
		//поиск документа с типом docType в списке линков
		for(Link link :docContent.getLinkList())
			if(link!=null)
				if(link.isPresentLinkDoc())
					if(link.getLinkDoc().getType().getSystemName().equals(docType))
					{
						delDoc = link.getLinkDoc();
						break;
					}

		//если нашли документ - удалить его
		if(delDoc!=null)
			DocumentFactory.getInstance().deleteDocument(delDoc, true);
	}

	/**
	 * Заполняет поля в doc
	 * @param newDoc
	 */
	public void infillDoc(Doc newDoc) {}

	public String getDocType() {
		return "MNS_TEXTENCLOSURE";
	}
	public boolean isFilesMultiselection()
	{
		return true;
	}
	public File[] getFileList() throws Exception {
		// The key is per class and per current organisation, e.g. "AddFileMNS.getFileList.<org>".
		// Each subclass and organisation therefore remembers its own last folder.
		String pnm =
			new StringBuffer(
					this.getClass().getSimpleName()).
						append(".").append("getFileList").append(".").append(Session.getSession().getCurrentOrg().getSystemName()
			).toString();
		Preferences pref = Preferences.userRoot();
		String currenDir = pref.get(pnm,null);
		// A remembered folder that no longer exists falls back to the working directory.
		if (currenDir == null || !new File(currenDir).exists())
			currenDir = System.getProperty("user.dir");

		SelectFiles selectfiles = new SelectFiles(getRule().getActionAccess().getParentComponent());
		selectfiles.init
			(
				currenDir,
				getFileMask(),getFileType());
		selectfiles.isMultiselection = isFilesMultiselection();
		// invokeAndWait throws if called on the event dispatch thread, so this method must be
		// called from another thread.
		SwingUtilities.invokeAndWait(selectfiles);
		File[] flist = selectfiles.flist;
		if (flist == null || flist.length == 0)
			return null ;
		// The folder of the first chosen file is stored for next time.
		pref.put(pnm, flist[0].getParent());

		return flist ;
	}

	public String getFileMask() {
		return fileMask;
	}

	public String getFileType() {
		return filetype;
	}

	/**
	 * Runs createDoc on the event thread and catches its exception so it does not escape there.
	 * The exception is registered as the document's error; it and the finished flag are kept on
	 * the object.
	 */
	class CreateDocRunnable implements Runnable
	{
		private File file;
		private Doc doc;
		private boolean finished = false;
		private Exception e = null;

		CreateDocRunnable(File file, Doc doc)
		{
			super();
			this.file = file;
			this.doc = doc;
		}
		public void run()
		{
			try
			{
				createDoc(file, doc);
			}
			catch (Exception ex)
			{
				e = ex;
				Log.error("Произошла ошибка при добавлении файла", ex);
				registerError(doc, ex);
			}
			finished = true;
		}
		public boolean createFinished()
		{
			return finished;
		}
		public Exception getException()
		{
			return e;
		}
	}
}
