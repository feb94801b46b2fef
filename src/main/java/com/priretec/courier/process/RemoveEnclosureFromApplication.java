/*
 * Deletes selected enclosure documents and updates the application document each one is linked to.
 * For every enclosure, execute(Doc) finds the linked application and exports its first attachment
 * whose name does not start with "TR" into the TMP folder. It then loads that file as ObrNP501,
 * removes the enclosure's file name from the Pril name list, lowers the file count, saves the XML
 * in windows-1251 and writes it back into the same attachment. Afterwards it deletes the
 * enclosure, marks links without a target for deletion and fires folder and document change
 * events. The fields applicationDoc and currentDocAttach carry state between these steps, so
 * getFileFromObrNP must run before setAttachFromFile.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.List;

import javax.swing.JOptionPane;

public class RemoveEnclosureFromApplication extends DocListProcess{

	/**
	 * Set by getFileFromObrNP to the attachment it exported; setAttachFromFile writes into it, so
	 * it is only valid after a call that returned a file.
	 */
	public DocAttach currentDocAttach = null;
	/**
	 * Working directory; every temporary file goes into its TMP subfolder.
	 */
	public static final String PATH = System.getProperty("user.dir");
	/**
	 * Application of the enclosure being processed, replaced on each execute(Doc) call; null when
	 * no matching link exists.
	 */
	public Doc applicationDoc = null;
	

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
    	// The lock is taken before the dialog, so it is released on both paths: directly when the
    	// user declines, or in the finally block after processing.
    	putSMLLock(docList);
    	Object[] options = {"Да", "Нет"};
        int n = JOptionPane.DEFAULT_OPTION;
	    // The first option has index 0, which equals YES_OPTION; picking "Нет" (1) or closing the
	    // dialog (-1) counts as a refusal.
	    if(JOptionPane.showOptionDialog(getRule().getActionAccess().getParentComponent(),
	            "Удалить документ из системы?",
	            "Удаление документов", n, JOptionPane.QUESTION_MESSAGE,
	            null, options, options[0]) != JOptionPane.YES_OPTION) {
	    	removeSMLLock(docList);
	    	return getProcessResult();
	    }
	    List<ProcessResult> result;
        try {
            // The finally block releases the locks even when processing throws.
            result = execute(pi, new UtilDocIterator(docList.iterator(), docList.size()));
        }
        finally {
            removeSMLLock(docList);
        }
        return result;
    }
    
	public boolean execute(Doc doc) throws Exception {
		
		// With no linked application, getFileFromObrNP returns null and the XML update is skipped,
		// but the enclosure is still deleted below.
		applicationDoc = getDocApplication(doc);
		File file = getFileFromObrNP(applicationDoc);
		if(null != file){
			// The XML is loaded before the temp file is deleted, and dstFile rebuilds the same TMP
			// path and name, so the save below recreates the file.
			ObrNP501 application = (ObrNP501) XMLPersistence.load(ObrNP501.class, file.getAbsolutePath());
			String s = file.getName();
			file.delete();
			File dstFile = new File(new StringBuffer(PATH).append("/TMP").toString(), s);
			
			ObrNP501.Document.ObraschInf.Pril pril = application.getDocument().getObraschInf().getPril();
			if(null != pril){
				int kolFailInt = Integer.parseInt(pril.getKolFail().toString());
				List<String> naimPril = pril.getNaimPril();
				// The count must be read before the next call, because
				// getFileNameListAfterDeletion edits naimPril in place and returns that same list.
				int kolNaim = naimPril.size();
				List<String> naimPril1 = getFileNameListAfterDeletion(getFileNameFromEnclosure(doc), naimPril);
				// Example: kolFail 3, names [a, b, c], enclosure b gives [a, c] and 3 - (3 - 2) =
				// 2.
				kolFailInt -= kolNaim - naimPril1.size();
			
				//новые тэги
				application.getDocument().getObraschInf().setPril(null);
				ObjectFactory of = new ObjectFactory();
				ObrNP501.Document.ObraschInf.Pril pril1 = of.createObrNP501DocumentObraschInfPril();
				// When the count is 0 and no names remain, an empty Pril is set without count or
				// names.
				if(kolFailInt != 0 || !naimPril1.isEmpty()){
					pril1.setKolFail(BigInteger.valueOf(kolFailInt));
					pril1.setNaimPril(naimPril1);
				}
				application.getDocument().getObraschInf().setPril(pril1);
			
				XMLPersistence.save(application, dstFile.getAbsolutePath(), "windows-1251");
				// Writes into currentDocAttach, the attachment exported by getFileFromObrNP.
				setAttachFromFile(applicationDoc, dstFile);
			}
			}
		//удаление приложения
		DocumentFactory.getInstance().deleteDocument(doc, false);
		
		//удаление и сохранение пустых связей без документов
		if(null != applicationDoc){
		// Links whose target document is gone now return null; they are flagged for deletion,
		// listeners are notified and then the links are saved.
		for(Link lnk: applicationDoc.getContent().getLinkList()){
			if(lnk.getLinkDoc() == null){
				lnk.setDelete(true);
				
			}	
		}
		applicationDoc.getContent().getLinks().fireLinksChanged();
		applicationDoc.getContent().getLinks().save();
		}
		
		
        Folder folder = doc.getFolder();
        
        Session.getSession().getCurrentCoreManager().getFolderManager().fireFolderContentChanged(new FolderChangeEvent(folder, 1, doc, true, true));
        // A document change event is fired only when an application was found.
        if(null != applicationDoc)
        	DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(applicationDoc));
		return true;
	}
	
	/**
	 * Checks every link; if several have type MNS_OBRNP, the last one wins, and null is returned
	 * if none match.
	 */
	public Doc getDocApplication(Doc doc) throws Exception{
		Doc applDoc = null;
			
		for(Link lnk: doc.getContent().getLinks()){
			if(lnk.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_OBRNP")) //MNS_OBRNP тип значения для заявлений
				applDoc = lnk.getLinkDoc();
			}
			return applDoc;
		}
		
	/**
	 * Returns null for a null document or when every attachment name starts with "TR"
	 * (case-insensitive); otherwise exports only the first other attachment and records it in
	 * currentDocAttach.
	 */
	public File getFileFromObrNP(Doc applDoc) throws Exception{
		List<DocAttach> dal = null;
		if(null == applDoc)
			return null;
		else
			dal = applDoc.getContent().getAttachList();
		for(DocAttach da: dal){
			if(da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("TR"))
				continue;
			else{
			StringBuffer tmpPath = new StringBuffer(PATH).append("/TMP");
			File f = new File(tmpPath.toString(), da.getData().getParam(AttachParams.FileName).toString());
			da.getData().exportToFile(f);
			currentDocAttach = da;
			return f;
			}
			}
		return null;
	}
	
	/**
	 * Replaces the data of currentDocAttach with the file's bytes, closing the stream even on
	 * failure, then saves the attachments and the document.
	 */
	public void setAttachFromFile(Doc applDoc, File f) throws Exception{
		
		FileInputStream in = new FileInputStream(f);
		try {
			currentDocAttach.getData().writeData(in, f.length());
		} finally {
			in.close();
		}
		currentDocAttach.setRemoveSource(true);
		applDoc.getContent().getAttaches().save();
		DocumentFactory.getInstance().saveDocument(applDoc);
	}
	
	/**
	 * Returns the name of the last attachment if the document type is MNS_ENCLOSURE501, otherwise
	 * the empty string; the type check gives the same answer on every pass.
	 */
	public String getFileNameFromEnclosure(Doc doc ) {
		String s = "";
		for(DocAttach da: doc.getContent().getAttaches())
		if(doc.getContent().getType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501"))
			s = da.getData().getTextParam(AttachParams.FileName);	
		return s;
	}
	
	/**
	 * Removes entries equal to s from the list passed in and returns that same list, not a copy.
	 */
	public List<String> getFileNameListAfterDeletion(String s, List<String> naimPril){
		for(int i=0; i<naimPril.size(); i++){
			if(naimPril.get(i).equals(s))
				naimPril.remove(i);
		}
		return naimPril;
	}	
	
}
