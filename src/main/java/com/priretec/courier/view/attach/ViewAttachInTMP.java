/*
 * Opens a document attachment in an external viewer through a batch launcher and saves the
 * document if the attachment's bytes changed while it was open. execute runs three steps in a
 * fixed order: beforeOpenAttach picks the file extension, takes a CRC32 of the attachment and, for
 * a signed document, swaps in a copy under TMP; openAttach starts the launcher and waits for it;
 * afterOpenAttach compares checksums and saves. The fields ext and hash carry state between these
 * steps, so they must run in this sequence on one instance.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocTypeDirection;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.AttachProcess;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.CFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.JOptionPane;

/**
 * Акция просмотра вложения; подписанный документ копируется в каталог TMP.
 */
public class ViewAttachInTMP extends AttachProcess {

	/**
	 * Extension chosen by beforeOpenAttach; empty means no known type and selects the default
	 * launcher in openAttach.
	 */
	String ext = "";
	/**
	 * CRC32 of the attachment at parameter, taken before viewing and compared in afterOpenAttach.
	 */
	long hash = 0;
	
	public void execute() throws Exception {
        Doc doc = getDoc();
        File file = beforeOpenAttach(doc);
        openAttach(file);
        afterOpenAttach(file, doc);
	}
	
	protected Doc getDoc() {
		return ((IDocActionAccess)acc).getCurrentDoc();
	}
	
    protected File beforeOpenAttach(Doc doc) throws Exception {
        File file = new File(parameter);
        // Direction is INPUT unless the document belongs to the session's current organisation, in
        // which case it is OUTPUT.
        int inputOutput = MNSDocumentPropertyOldFormat.INPUT;
        if (doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
            inputOutput = MNSDocumentPropertyOldFormat.OUTPUT;
        }
        Object[] obj = MNSDocumentPropertyOldFormat.getPropertyByDoc(doc, inputOutput);
        
        // In the old exchange format, with a matching property entry, the extension is found
        // through the document's attaches and links rather than the file's own name.
        if (ExchangeUtil.isOldFormat() && obj != null && obj.length > 0) {
            ext = isBynaryFileName(doc, false);
        } else {
            ext = isBynaryFileName(file);
        }
        // The checksum is taken from the original file, before any copy, so edits made only to a
        // TMP copy never count as changes.
        hash = getHashForFile(file);
        
        String typeDocType = doc.getType().getProperty("type", "");
        if (doc.isSigned()) {
            // Подписанный документ открывается из копии; для OUTPUT или InputOutput предупреждаем, что изменения не сохранятся
            CFile.copyFile(file, file = new File(System.getProperty("user.dir") + File.separator + "TMP", getFileName(file, ext).getName()));
            if (typeDocType.equalsIgnoreCase(DocTypeDirection.Output.name())
                    || typeDocType.equalsIgnoreCase(DocTypeDirection.InputOutput.name()))  {
                JOptionPane.showMessageDialog(acc.getParentComponent(), "Документ подписан ЭЦП! " +
                        "Все внесенные изменения не будут сохранены!" , "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        
        return file;
    }

    protected File getFileName(File file, String ext) {
        // Names containing "cer" or ending in "info" keep their name unchanged.
        if (file.getName().indexOf("cer") > -1 || file.getName().toLowerCase().endsWith("info")) {
            return file;
        }
        
        if (ext.length()>0) {
            if (!file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                // Only the bare name is kept, e.g. "report" with ext "doc" becomes "report.doc";
                // beforeOpenAttach uses just this name inside TMP.
                return new File(file.getName() + "." + ext);
            } else {
                return file;
            }
        }
        return file;
    }
	
    protected void openAttach(File file) throws InterruptedException {
        // A known extension selects cstart.bat, otherwise cstart1.bat; the path goes into slot 1
        // of the static array, which every instance shares.
        String[] cmd = ATTR_RUN_DEFAULT;
        if (ext.length()>0) {
            cmd = ATTR_RUN_EXTENTION;
        }
        cmd[1] = file.getAbsolutePath();
        try {
            // Waits for the launcher to exit before the hash is compared. The shipped
            // cstart.bat returns once the viewer starts, so only a launcher that waits for
            // the viewer lets edits be seen.
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (IOException e) {
            CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e, true);
        }
    }
    
    protected void afterOpenAttach(File file, Doc doc) throws Exception {
        // Rereads the original file; any checksum difference stamps the current date and saves the
        // document.
        if (hash != getHashForFile(new File(parameter))) {
            doc.setLastModifyDate(new Date());
            DocumentFactory.getInstance().saveDocument(doc);
        }
        if (doc.isSigned()) {
            // The TMP copy of a signed document is removed only when the JVM exits, so the viewer
            // can still hold it open.
            file.deleteOnExit();
        }
    }
    
    protected long getHashForFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        CRC32 crc = new CRC32();
        try {
            // Reading through the CheckedInputStream feeds every byte into the CRC32; the 512-byte
            // buffer contents are discarded.
            CheckedInputStream cis = new CheckedInputStream(fis, crc);
            byte[] buffer = new byte[512];
            try {
                while (cis.read(buffer) != -1) {}
                return cis.getChecksum().getValue();
            } finally {
                cis.close();
            }
        } finally {
            fis.close();
        }
    }
    
    protected String isBynaryFileName(Doc doc, boolean recurs) throws Exception {
        // A description document itself has no viewable type, so the top-level call returns empty
        // for it.
        if (!recurs && (doc.getType().getSystemName().equalsIgnoreCase("DESCRIPTION_DOC")
                || doc.getType().getSystemName().equalsIgnoreCase("MNS_DESCRIPTION_DOC"))) {
            return "";
        }
        // For other types except text, enclosure and message, the first attach whose base system
        // name is "MNS" decides the extension from its FileName parameter, and the method returns
        // at once.
        if (!recurs && !doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE")
            && !doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXT") 
            && !doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE")) {
            for (DocAttach docAtt: doc.getContent().getAttaches()) {
                if (!docAtt.getAttachType().getBaseSystemName().equals("MNS")) continue;
                String fileName = docAtt.getData().getTextParam(AttachParams.FileName);
                return isBynaryFileName(new File(fileName));
            }
        }
        
        // Otherwise links are scanned in order; the first message or text link returns its
        // recursive result even if that is empty.
        for (Link l : doc.getContent().getLinkList()) {
            if (l == null) continue;
            Doc linkDoc = l.getLinkDoc();
            if (linkDoc == null ) continue;
            String linkDocType = linkDoc.getType().getSystemName();
            if (linkDocType.equalsIgnoreCase("MNS_MESSAGE") || linkDocType.equalsIgnoreCase("MNS_TEXT")) {
                // The recursive call skips both checks above and goes straight to the linked
                // document's own links.
                return isBynaryFileName(linkDoc, true);
            } else if (linkDocType.equalsIgnoreCase("DESCRIPTION_DOC") 
                    || linkDocType.equalsIgnoreCase("MNS_DESCRIPTION_DOC") ) {
                for (DocAttach docAtt: linkDoc.getContent().getAttaches()) {
                    String fileName = docAtt.getData().getTextParam(AttachParams.FileName);
                    // Only attaches whose file name contains ".desc" are read.
                    if (fileName.toLowerCase().lastIndexOf(".desc") <0) continue;
                    File file = MNSUtils.getAttachDataFile(docAtt);
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        try{
                            // The first line of the description data is taken as the file name
                            // whose extension is wanted.
                            String buff = br.readLine().toLowerCase();
                            return isBynaryFileName(new File(buff));
                        } finally {
                            br.close();
                        }
                    } finally {
                        // The data file fetched for this attach is deleted once read, whether or
                        // not reading succeeded.
                        file.delete();
                    }
                }
            }
        }
        return "";
    }
	
    protected String isBynaryFileName(File file) throws Exception {
        
        // Matching is case-insensitive, e.g. "Scan.TIF" becomes "scan.tif" and yields "tif";
        // unlisted suffixes such as ".htm" yield empty.
        String fileName = file.getName().toLowerCase();


        if (fileName.toLowerCase().endsWith(".doc")) {
            return "doc";
        } else if (fileName.toLowerCase().endsWith(".xls")) {
            return "xls";
        } else if (fileName.toLowerCase().endsWith(".rtf")) {
            return "rtf";
        } else if (fileName.toLowerCase().endsWith(".xml")) {
            return "xml";
        } else if (fileName.toLowerCase().endsWith(".pdf")) {
            return "pdf";
        } else if (fileName.toLowerCase().endsWith(".html")) {
            return "html";
        } else if (fileName.toLowerCase().endsWith(".jpg")) {
            return "jpg";
        } else if (fileName.toLowerCase().endsWith(".tiff")) {
            return "tiff";
        } else if (fileName.toLowerCase().endsWith(".tif")) {
            return "tif";
        } else if (fileName.toLowerCase().endsWith(".eml")) {
            return "eml";
        }
        return "";
    }
    
	
	/** Команда запуска просмотра; второй элемент заполняется путём к файлу */
	public static final String[] ATTR_RUN_DEFAULT = new String[]{new File(System.getProperty("user.dir"), "cstart1.bat").getPath(), null};
	
	/**
	 * Launcher used when an extension was found.
	 */
	public static final String[] ATTR_RUN_EXTENTION = new String[]{new File(System.getProperty("user.dir"), "cstart.bat").getPath(), null};
	
}
