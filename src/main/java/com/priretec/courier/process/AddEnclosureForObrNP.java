/*
 * Adds user-chosen files as enclosures to a single appeal document and records them in that
 * document's ObrNP501 attachment. The list method takes the lock, rejects a selection of more than
 * one document and passes the one document on as an iterator. The single-document method checks
 * that the document has destinations and gets the files. It exports the first attachment whose
 * name does not start with TR, rewrites its Pril block and stores the result back into the same
 * attachment. currentDocAttach links getFileFromObrNP to setAttachFromFile, so the export must
 * happen before the write-back.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Добавление вложений к MNS-документу обращения (ObrNP).
 */
public class AddEnclosureForObrNP extends AddFileMNS {

    /**
     * Read once at class load, so later changes to user.dir do not move the TMP folder.
     */
    public static final String PATH = System.getProperty("user.dir");
    public String exchangeID = "";
    public String obrNPAttachType = "";
    
    public String attachTypePrefix = "MNS";
    /**
     * Null until getFileFromObrNP finds a matching attachment, and it keeps that attachment across
     * later calls.
     */
    public DocAttach currentDocAttach = null;


    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {        
        try {
            // The lock is taken before the size check so that the finally block also releases it
            // on the early return.
            putSMLLock(docList);
            
            // перенаправим, если выбран лишний документ
            if (docList.size() > 1) {
                JOptionPane.showMessageDialog(
                    pi.getParentComponent(), 
                    "Выберите один документ для прикрепления вложения!", 
                    "Информация.", 
                    JOptionPane.INFORMATION_MESSAGE);
                // No document is processed when more than one is selected.
                return getProcessResult();
            }
            
            
            List<ProcessResult> result = execute(pi, new UtilDocIterator(docList.iterator(), docList.size()));
            return result;
        } finally {
            removeSMLLock(docList);
        }
    }

    /**
     * Добавление приложения документа.
     *
     * @param doc          - Doc
     * @return boolean     - признак выполнения операции
     * @throws Exception
     */
    @Override
    public boolean execute(Doc doc) throws Exception {
        // проверяем наличие получателей
        if (Session.getCoreManager().getDocDestinationManager().getDestinations(doc).size() == 0) {
            JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), getErrorMessage());
            return false;
        }
        
        File[] flist = getFileList();
        if (flist == null) {
            // A null file list ends the call as a success with the document unchanged.
            return true;
        }
        
        // Starts with the number of new files and later adds the existing KolFail. For example, 3
        // new files plus KolFail 96 gives 99 and passes, while 3 plus 97 gives 100 and throws.
        int counter = flist.length;
        
        File fileObrNP = getFileFromObrNP(doc);
        
        if(null != fileObrNP) {
            
            ObrNP501 obrNP501 = (ObrNP501) XMLPersistence.load(ObrNP501.class, fileObrNP.getAbsolutePath());
            
            String fileName = fileObrNP.getName();
            // The rewritten file reuses the exported name under PATH/TMP, which is the same path
            // the export used.
            fileObrNP.delete();
            File newFileObrNP = new File(new StringBuffer(PATH).append("/TMP").toString(), fileName);
            
            ObrNP501.Document.ObraschInf.Pril pril;
            if (null != obrNP501.getDocument().getObraschInf().getPril()) {
                pril = obrNP501.getDocument().getObraschInf().getPril();
            }
            else {
                ObjectFactory of = new ObjectFactory();
                // When the document has no Pril yet, an empty one is created from the JAXB
                // ObjectFactory and attached at 308.
                pril = of.createObrNP501DocumentObraschInfPril();
            }

            if (null != pril.getKolFail()) {
                // KolFail is parsed through its string form, so a value outside the int range
                // throws NumberFormatException.
                counter = counter + Integer.parseInt(pril.getKolFail().toString());
            }
            
            if (counter > 99) {
                throw new Exception("Превышено максимальное число вложений. " +
                                    "Разрешено: 99  прикреплено "+ counter);
            }
            
            pril.setKolFail(BigInteger.valueOf(counter));
            
            List<String> fileNameList;
            if (pril.getNaimPril() == null) {
                fileNameList = new ArrayList<String>(1);
            }
            else {
                // The existing name list is reused, so new names follow the earlier ones in the
                // order the files were chosen.
                fileNameList = pril.getNaimPril();
            }
            
            for (File file : flist) {
                // Attaching is queued on the Swing event thread and runs before this method
                // returns, while the name is listed immediately.
                SwingUtilities.invokeLater(new CreateDocRunnable(file, doc));
                fileNameList.add(file.getName());
            }
                       
            pril.setNaimPril(fileNameList);
            
            obrNP501.getDocument().getObraschInf().setPril(pril);
            
            // The file is written in windows-1251 before its contents replace the attachment data.
            XMLPersistence.save(obrNP501, newFileObrNP.getAbsolutePath(), "windows-1251");
            
            setAttachFromFile(doc, newFileObrNP);
        }
        
        List<File> filesToAddList = new ArrayList<File>(flist.length);
        filesToAddList.addAll(Arrays.asList(flist));

        // Exceeding the size limit only registers an error. The files stay queued.
        if (MNSUtils.isMaxSizeAttachesToSend(doc, filesToAddList)) {
            // The message comes from the smtp.maxsize.attaches.message setting, or the built-in
            // text when that setting is absent.
            registerError(
                        doc, 
                        Session.getSession().getConfig().getProperty(
                                    "smtp.maxsize.attaches.message", 
                                    "Превышен максимальный размер вложений для отправки сообщения"
                        )
            );
        }

        // Waits until the queued attaching has run, so its errors are registered first.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return true;
    }

    
    /**
     * Возвращает из документа выгруженный во временную папку ObrNP файл.
     * @param doc - документ
     * 
     * @return File - ObrNP файл
     */
    public File getFileFromObrNP(Doc doc) throws Exception {
        File result;
        // Names are upper-cased before the check, so tr and Tr are skipped as well. Only the first
        // other attachment is used, and null is returned when there is none.
        for (DocAttach da : doc.getContent().getAttachList()) {                    
            if (!da.getData().getParam(AttachParams.FileName).toString()
                    .toUpperCase()
                    .startsWith("TR"))
            {
                // Every file is exported under PATH/TMP using the attachment's own name.
                StringBuffer tmpPath = new StringBuffer(PATH).append("/TMP");
                String attachName = da.getData().getParam(AttachParams.FileName).toString();
                File tmpDir = new File(tmpPath.toString());
                result = new File(tmpDir, attachName);
                // This rejects any name that resolves outside TMP before anything is written. For
                // example, ../a.xml resolves to PATH/a.xml, which does not start with PATH/TMP/.
                if (!result.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator)) {
                    throw new Exception("Недопустимое имя файла вложения: " + attachName);
                }
                da.getData().exportToFile(result);
                
                currentDocAttach = da;
                
                return result;
            }
        }
        
        return null;
    }
    
    /**
     * Прикрепляет файл к документу.
     * @param doc - документ
     * @param file - файл, предназначенный для прикрепления
     */
    public void setAttachFromFile(Doc doc, File file) throws Exception {
        InputStream stream = new FileInputStream(file);
        try {
            // The file length is passed along with the stream, and the stream is closed even if
            // the write fails.
            this.currentDocAttach.getData().writeData(stream, file.length());
        } finally {
            stream.close();
        }
        
        this.currentDocAttach.setRemoveSource(true);
        
        // The attachments are saved before the document itself is saved.
        doc.getContent().getAttaches().save();
        
        DocumentFactory.getInstance().saveDocument(doc);
    }
    
    @Override
    public String getDocType() {
        return "MNS_ENCLOSURE501";
    }
    
}
