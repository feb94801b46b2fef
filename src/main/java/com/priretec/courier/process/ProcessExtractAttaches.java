/*
 * Saves the attachments of each selected document, and of every document reachable through its
 * links, into a directory the user picks, provided the MNS.ExportDocMan setting is "true". The
 * iterator-based execute stores the chosen path in selectedPath and in the state holder, then
 * calls execute(Doc) for each document. That method works out old or new format from the first
 * attachment's name and walks the links through recursiveFindLink, which passes each document to
 * extractAttaches and then to saveAttach. passedNodes and firstExtractedDBID are reset for each
 * document, but selectedPath is not, so execute(Doc) only writes files after a directory has been
 * chosen.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import ru.priretec.core.Log;

public class ProcessExtractAttaches extends DocListProcess {
	public IProgressIndicator pi;
	
	/**
	 * A FileNotFoundException is only logged, so that attachment is skipped quietly; other
	 * failures reach saveAttach, which shows them in a message box.
	 */
	private void copyFileContent(DocAttach attach, File file)throws Exception
	{
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				attach.getData().readData(os);	
			}
			finally {
				os.close();
			}
		}
		catch (FileNotFoundException fnfe)
		{
			Log.error("Файл вложения не записан: "+fnfe.getMessage(), fnfe);
			
		}		
	}
	
	
	
	/**
	 * Filters and names a single attachment. Errors are shown to the user instead of thrown, so
	 * one failed attachment does not stop the rest.
	 */
	private void saveAttach(DocAttach attach, String pathToSave, boolean withTrFile, String signAttachFileName, boolean isOldFormatNotMainDoc)
	{		
		if(attach.getAttachType().getSystemName().equals("MNSNotSignописаниеПакета")) {
			//Не выгружаем описание пакета: такого файла нет, а вложение не подписано. 
			return;
		}
		// Names containing "TR_" are saved only when the caller asks for renamed files.
		if(attach.getData().getTextParam(AttachParams.FileName).indexOf("TR_") != -1 && !withTrFile) {
			return;
		}
		if(attach.getData().getTextParam(AttachParams.FileName).toLowerCase().indexOf("opis.xml") != -1) {
			return;
		}
		if(attach.getData().getTextParam(AttachParams.FileName).endsWith(".info")) {
			return;
		}
		// ".eml" files are always renamed with a counter and get no signature suffix, except "NO"
		// for old-format documents that are not the main document.
		if (attach.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".eml")){
			withTrFile = true;
			signAttachFileName = null;
			// если в это метод идёт старый формат то добавляем NO к имени подписи.
			if(isOldFormatNotMainDoc)
				signAttachFileName = "NO";
		}
		// A null path occurs when execute(Doc) is called before any directory has been chosen.
		if(pathToSave == null){
			return;
		}
		File selectedFile;
		try {
			if (attach != null) {			
				String fname = attach.getData().getTextParam(AttachParams.FileName);
				if(withTrFile) {
					fname = getFileNameForTrFile(pathToSave, fname, signAttachFileName);			
				}	
				// если включен режим сокращённого размера имени файла, для старого формата, добавляем NO к имени подписи.
				if(isOldFormatNotMainDoc && signAttachFileName != null && !(signAttachFileName.equalsIgnoreCase("no")))
				{
					// если вдруг это не старый формат и fname не изменилось то нужно добавить NO 
					if(fname.equals(MNSUtils.getFileNameWithOneExt(fname)))				
					{
						// For example, "report.xml" becomes "report_NO.xml"; a name without a dot
						// is left unchanged.
						int index = fname.lastIndexOf('.');
						if(index >= 0)
						{
							fname = fname.substring(0, index) + "_" + "NO" + fname.substring(index);
						}
					}
				}
				
				// Keeps the final name inside the chosen directory; a name that escapes it throws
				// and is reported by the catch below.
				selectedFile = resolveInside(new File(pathToSave), fname);
				copyFileContent(attach, selectedFile);						
			}			
		}
		catch (Exception ex) {
			MsgBox.showErrorMessage(UITools.getActiveWindow(), "Ошибка при сохранении вложения:", ex);
		}
	}
	
	
	
	
	/**
	 * Canonicalizes both paths and requires the target to start with the base path plus a
	 * separator, so "../x" or "." throws IOException.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File base = baseDir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("Недопустимое имя файла вложения: " + name);
		}
		return target;
	}
	
	/**
	 * For an MNS_ERROR document, the super main document is looked up again for each attachment.
	 * When one is found, every file is renamed with a counter: ".eml" files with no suffix and the
	 * others with the file name of the super main document's sign attachment. When none is found,
	 * or for any other document type, original names are kept.
	 */
	private void extractAttaches(Doc doc, String pathToSave, boolean isOldFormatNotMainDoc)throws Exception {
		if(doc != null) {
			for (DocAttach docAttachIt : doc.getContent().getAttaches()) {
				if (doc.getType().getSystemName().equalsIgnoreCase("MNS_ERROR")){
					Doc superMainDoc = getSuperMainDoc(doc);
					if (superMainDoc != null){
						if(docAttachIt.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".eml")){
							saveAttach(docAttachIt, pathToSave, true/*это относится к деклу, при
																	 включённом режиме сокращённого 
																	 размера имени файла она использует флаг*/, null, isOldFormatNotMainDoc);			
						}
						else{
							//но здесь передаём имя подписи отпарвки, у которой имеется полное имя зависит от формата. 
							saveAttach(docAttachIt, pathToSave, true, getSignAttachFileName(superMainDoc), isOldFormatNotMainDoc);
						}
					}else{
						saveAttach(docAttachIt, pathToSave, false, null, isOldFormatNotMainDoc);
					}	
				}
				else{
					saveAttach(docAttachIt, pathToSave, false, null, isOldFormatNotMainDoc);
				}
			}			
		}
	}
	
	/**
	 * Only the transaction ID of the last attachment counts, because each pass replaces the list.
	 * From that list the document with the smallest DBID wins. The result is null if the document
	 * has no attachments or the lookup returns null or an empty list.
	 */
	private static Doc getSuperMainDoc(Doc doc)throws Exception {
		Doc superMainDoc = null;
		List<Doc> docTransactionList  = null;
		for (DocAttach docAttach : doc.getContent().getAttaches()){
			docTransactionList = MNSUtils.getDocsByTransactionID(docAttach.getData().getTextParam("PACKET_ID"));
		}
		if (docTransactionList != null){
			for (Doc transDoc : docTransactionList){
				if ((superMainDoc == null) || (transDoc.getDBID() < superMainDoc.getDBID())){
					superMainDoc = transDoc;
				}
			}
		}

		return superMainDoc;
	}
	
	/**
	 * Shared state for one run: the chosen directory, the DBIDs already visited for the current
	 * top document, and the DBID whose attachments execute(Doc) has already saved.
	 */
	String selectedPath;
	ArrayList<Integer> passedNodes = new ArrayList<Integer>();
	Integer firstExtractedDBID;
	
	private void recursiveFindLink(Doc doc, boolean isOldFormat)throws Exception {
		// The visited check stops cycles in the link graph and saves each document only once per
		// top document.
		if(!passedNodes.contains(doc.getDBID()))	{
			if (isOldFormat){
				if(firstExtractedDBID != null && doc.getDBID() == firstExtractedDBID.intValue()){
					// вложения этого документа уже выгружены в execute
				}
				else if(doc.getDBID() == getSuperMainDocOldFormat(doc).getDBID()){
					// это старый формат и текущий документ - это суперглавный которые как содержит упакованный файл pkc
					extractAttaches(doc, selectedPath, false);
				}
				else{
					//это старый формат, но текущий документ - это не главный
					extractAttaches(doc, selectedPath, true);
				}
			}
			// если это новый формат, то нет сокращения имени файла.
			else{
				extractAttaches(doc, selectedPath, false);
			}
			
			// Marked before its links are followed, so a link back to this document ends the
			// recursion.
			passedNodes.add(doc.getDBID());
			List<Link> linkContent = doc.getContent().getLinks().getLinks();
			for(Link link: linkContent) 
			{
				if(link == null) {
					continue;
				}
				Doc linkDoc = link.getLinkDoc();
				if(linkDoc == null) {
					continue;
				}
				recursiveFindLink(linkDoc, isOldFormat);
			}
		}	
	}
	
	/**
	 * Returns the last link, in list order, whose document has a lower DBID than doc. If there is
	 * no such link, it returns doc itself.
	 */
	private static Doc getSuperMainDocOldFormat(Doc doc)throws Exception {	
		Doc superMainDoc = doc;
		for (Link link : doc.getContent().getLinkList())
		{
			if(link == null) {
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if(linkDoc == null) {
				continue;
			}
			if(linkDoc.getDBID() < doc.getDBID())
			{
				superMainDoc = linkDoc;
			}
		}
			
		return superMainDoc;
	}
	
	@Override
	public boolean execute(Doc doc) throws Exception {
		if(doc == null){
			return false;
		}
		try {
			// Cleared here so that documents visited for an earlier selected document are
			// processed again.
			passedNodes.clear();
			firstExtractedDBID = null;
			//присвоить переменной ZIP имя файла из вложения
			String zipFileName = doc.getContent().getAttachList().isEmpty() ? null : doc.getContent().getAttachList().get(0).getData().getTextParam(AttachParams.FileName);
			//получаем свойства файла согласно старому или новому формату
			Object[] obj = zipFileName == null ? null : MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(zipFileName, MNSDocumentPropertyOldFormat.INPUT);
			// The document counts as old format when the old-format pattern lookup on its first
			// attachment's name returns a non-empty array.
			boolean isOldFormat = false;
			if ((obj != null) && (obj.length > 0))
				isOldFormat = true;
			if (isOldFormat){
				Doc superMainDoc = getSuperMainDocOldFormat(doc);
				extractAttaches(superMainDoc, selectedPath, false);
				// Recorded so that recursiveFindLink does not save this document's attachments a
				// second time with the shortened-name flag.
				firstExtractedDBID = superMainDoc.getDBID();
			}
			recursiveFindLink(doc, isOldFormat);
		}
		catch (Exception ex) {
			throw new ECheckFailed("Ошибка при распаковке вложений документа "+doc.getName()+"!\n"+ex.getMessage(), ex);
		}
		return true;
	}

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		// A missing setting is logged as an error; any value other than "true" (in any case)
		// silently skips the export.
		if(Session.getSession().getConfig().getProperty("MNS.ExportDocMan") == null) {
			Log.error("Конфигурационный параметр MNS.ExportDocMan задан не верно");
			return getProcessResult();
		}
		if(!Session.getSession().getConfig().getProperty("MNS.ExportDocMan").equalsIgnoreCase("true")) {
			return getProcessResult();
		}
		// The chooser opens at the last chosen directory, or at user.dir if none was stored.
		String pathToSave = Session.getSession().getStateHolder().getProperty("MNS.ChoosedDir");
		if(pathToSave == null || new File(pathToSave) == null) {
			pathToSave = System.getProperty("user.dir");
		}
		File dir = new File(pathToSave);
		// Прорисовка диалога
		JFileChooser chooser = new AdvancedFileChooser(dir);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if(chooser.showSaveDialog(UITools.getActiveWindow()) == JFileChooser.CANCEL_OPTION){
			return getProcessResult();
		}
		if(chooser.getSelectedFile() == null) {
			return getProcessResult();
		}
		String sel = chooser.getSelectedFile().getAbsolutePath();
		selectedPath = sel;
		Session.getSession().getStateHolder().setProperty("MNS.ChoosedDir", sel);
		int count = 0;
		// Cancellation is checked before each document. A failing document is reported through
		// fireProcessResult and the loop carries on; progress is the number of documents handled
		// so far.
		while(docIterator.hasNext() && !pi.isCancelled()){
			Doc doc = docIterator.next();
			try{
				execute(doc);
			}catch(Exception ex){
				 fireProcessResult(new ProcessResult(doc, ex));
			}
			count++;
			pi.setProgress(count);
		}
		return getProcessResult();	
	}
	
	/**
	 * Returns an empty string rather than null when there is no document or no sign attachment, so
	 * the renamed file still takes the suffix form.
	 */
	private String getSignAttachFileName(Doc superMainDoc) throws Exception{
		if (superMainDoc == null)
			return "";
		DocAttach docAttach = MNSUtils.getSignNeededAttach(superMainDoc);
		if (docAttach == null)
			return "";
		return docAttach.getData().getTextParam(AttachParams.FileName);
	}
	
	/**
	 * Builds the name without its last extension, then "_", the counter padded by
	 * StringTools.padLeft to width 3 with '0', an optional "_" plus suffix, ".", and the original
	 * extension. The counter rises until no file of that name exists in path. A name with no dot
	 * keeps the whole name as its base and uses it as the extension too, so "data" becomes "data_"
	 * + counter + ".data".
	 */
	protected static String getFileNameForTrFile(String path, String _fname, String suffix) {
		String fname = _fname;
		int index = fname.lastIndexOf('.');
		if(index >= 0) {
			fname = fname.substring(0, index);
		}
		int count = 0;
		while (true) {
			String newName;
			if (suffix != null) { 
				newName = fname + "_" + StringTools.padLeft(""+count, 3, '0') + "_" +suffix+"."+_fname.substring(_fname.lastIndexOf('.')+1); 
			} else {
				newName = fname + "_" + StringTools.padLeft(""+count, 3, '0') + "."+_fname.substring(_fname.lastIndexOf('.')+1); 
			}
			if(new File(path, newName).exists()) {
				count++;
			} else {
				return newName;
			}
		}
	}
}
