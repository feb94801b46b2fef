/*
 * Packs free-form documents that carry a receipt, reusing the parent's writeDoc. writeDoc calls
 * this class's attachesToZip for the main document and for each qualifying linked document. Unlike
 * the parent, it leaves out of the zip any attachment whose name contains "att". It also gives
 * signature files a ".nlp.sgn" suffix through getFullSignFileName. createFileName names the export
 * file after the last signed attachment, with ".nlp" appended. Certificate deduplication uses this
 * class's own certFileList, not the parent's private one.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.util.FingerPrints;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipOutRus;

/**
 * Класс работы со Свободным произвольным документом с квитанцией 
 *
 */
public class MNSFileFormatPriretecReportMNSFreeFormatDocAnswer_OldFormat extends MNSFileFormatPriretecReportFreeFormatDoc_OldFormat {
	
	/**
	 * Upper-cased names of the certificate entries written through this override. It is filled
	 * only by attachesToZip below.
	 */
	private List<String> certFileList = new ArrayList<String>(1);


	/**
	 * Overrides the parent's naming hook. For example, "report.xml" becomes "report.xml.nlp.sgn".
	 */
	@Override
	protected  String getFullSignFileName(String fileName) {
	    return new StringBuilder().append(fileName).append(".nlp").append(".sgn").toString();
	}

    @Override
	protected void attachesToZip(ZipOutRus zos, Doc doc) throws Exception {
	    
    	InputStream is = null;
	    DocAttachContent attaches = doc.getContent().getAttaches();
	    
	    String fName = null;
	    String fileName = null; 
	    for (DocAttach docAttach : attaches) {
	        File dataFile = com.priretec.courier.util.MNSUtils.getAttachDataFile(docAttach);
	        is = new BufferedInputStream(new FileInputStream(dataFile),2048);
	      
	        fName = docAttach.getData().getTextParam(AttachParams.FileName);
	        
	        ZipEntryRus ze = null;
	        // lastIndexOf finds "att" anywhere in the name and is case-sensitive. So "attach.xml"
	        // is skipped while "ATT.xml" is written; a skipped file leaves ze null.
	        try {
	            // Файлы с "att" в имени в пакет не пишутся
	    		if(fName.lastIndexOf("att") == -1){
	            	ze = writeEntry(is, zos, is.available(), fName);
	            }
	        } finally {
	            is.close();
	        }
	        // ze is null for skipped files, so a skipped .cer attachment is not recorded. A signer
	        // certificate with the same name can therefore still be written.
	        if(ze != null && fName.toUpperCase().indexOf(".CER") != -1){
	              certFileList.add(ze.getName().toUpperCase());
	        }

	        // The signed-file choice also looks at attachments that were left out of the zip.
	        if(fileName == null) {
	            boolean isSign = MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(docAttach.getAttachType().getSystemName(), fName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT);
	        if(isSign)
	            fileName = fName;
	        }
	    }
	    if(fileName == null)
	        throw new Exception("Ошибка при формировании пакета для клиента !"); //$NON-NLS-1$
	    
	    SignBlock legacySigns = Session.getCoreManager().getSignManager().getSignBlock(doc);
	    byte[] data = legacySigns.getData();

	    List<ISignInfo> signsInfo = Session.getCoreManager().getSignManager().getSignInfo(legacySigns);

	    
	    
	    // The index grows per signer whether or not the file is written, so the names stay
	    // "<fingerprint>.cer1", "<fingerprint>.cer2" in signer order.
	    int index = 1;
	    for (ISignInfo signInfo : signsInfo) {
	        
	        Certificate cert = new KeyManager().getCertificate(signInfo.getSignKey());
	        byte[] byteCert = cert.getEncoded();
	        String certBase64 = MNSUtils.getBase64Cert (byteCert);
	        FingerPrints fp = new FingerPrints("SHA1", byteCert); //$NON-NLS-1$
	        String fpHex = delSpace(fp.toHexString());
	        
	        ByteArrayInputStream bais = new ByteArrayInputStream(
	        	    certBase64.getBytes());
	        String certFileName = fpHex + ".cer" + (index++);                        //$NON-NLS-1$
	        if(!certFileList.contains(certFileName.toUpperCase())){
	        	writeEntry(bais, zos, bais.available(), certFileName);
	    	    certFileList.add(certFileName.toUpperCase());
	        }
	    }

	    // The signature entries come last, named from fileName through getFullSignFileName.
	    parseSignData(data, zos, fileName);
	}
	
	/**
     * Определение имени файла для выгрузки
     */
    @Override
    public File createFileName(File dir, Doc doc) throws Exception {
        // The loop does not stop at the first signed attachment; the last one wins. For
        // attachments A (signed), B (unsigned) and C (signed), C is chosen.
        DocAttachContent attaches = doc.getContent().getAttaches();
        DocAttach docAttach = null;
        for (DocAttach docAtt : attaches) {
            String fName = docAtt.getData().getTextParam(AttachParams.FileName);
            boolean isSign = MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(docAtt.getAttachType().getSystemName(), fName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT);
            if(!isSign)
                continue;
            docAttach = docAtt;
        }
        // Throws when no attachment is marked as signed for the outgoing direction.
        if(docAttach == null)
            throw new Exception("Ошибка получения имени файла аттача !!!");
        String fileName = docAttach.getData().getTextParam(AttachParams.FileName);

        
        // For example, "report.xml" in dir gives dir/"report.xml.nlp".
        return new File(dir, fileName + ".nlp");
    }
    
    
	/**
	 * Этот метод не реализован
	 */
	@Override
	public void exportInputDoc(Doc doc, File exportDir) {};
	
}
