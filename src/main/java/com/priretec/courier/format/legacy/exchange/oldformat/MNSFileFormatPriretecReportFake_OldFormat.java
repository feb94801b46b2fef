/*
 * Converter used only to compute an outgoing file name for a report document: reading throws,
 * while writing, answering and exporting do nothing. createFileName finds the linked document that
 * is the main sendable file. It then takes the name from that document's first send batch, or,
 * when there are none, from the old-format converter class configured for it, created by
 * reflection.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Фейковое преобразование форматал МНС
 */
@SuppressWarnings("unchecked")
public class MNSFileFormatPriretecReportFake_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat {

    @Override
    public Doc readDoc(DocumentSource source,Object prop[]) throws Exception {
        throw new Exception("Чтение документа не предусмотрено !");
    }

    @Override
    public void createAnswerDoc(Doc doc, Object prop[], String lastName) throws Exception {
        //Пусто
    }
    
    @Override
    public void writeDoc(OutputStream os, Doc doc, 
            Org correspondent) throws Exception {
        //Пусто
    }
    
    /**
     * Each linked document's property comes from the report's exchange fields when MNSUtils finds
     * them, otherwise from the linked document's type system name. The first link that is a main
     * file with a sendable type wins and ends the scan.
     */
    @Override
    public File createFileName(File sendBatchDir, Doc reportDoc) throws Exception {
        List<Link> linkList = Session.getCoreManager().getLinkManager().getLinks(reportDoc);
        Doc doc=null;
        Link link;
        File batchFile = null;
        for (Iterator<Link> iterator = linkList.iterator(); iterator.hasNext();) {
            link = iterator.next();
            if (link == null) {
                continue;
            }
            Doc tmpDoc = link.getLinkDoc();
            if (tmpDoc == null) {
                continue;
            }
            MNSUtils.FieldExchange fieldsExchange = MNSUtils.getFieldsForExchange(reportDoc.getContent());
            MNSDocumentProperty prop = null;
            if (fieldsExchange==null) {
              prop = MNSDocumentProperty.getInstanceByJEDocType(tmpDoc.getType().getSystemName());
            } else {
              prop = MNSDocumentProperty.getInstanceByFieldExchange(fieldsExchange);
            }
            if (prop.isMainFile() && tmpDoc.getType().canBeSended()) {
                doc = tmpDoc;
                break;
            }
        }
        List<SendBatch> sendBatchList = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(doc);
        if ((sendBatchList == null) || sendBatchList.isEmpty()) {
            // With no send batches, the old-format property row found for the document with OUTPUT
            // and the string UVOT gives a converter class name. That class is created through its
            // no-argument constructor, and its createFileName supplies the result. A null or empty
            // row leaves the result null.
            Object prop[] = MNSDocumentPropertyOldFormat.getPropertyIsSignByDocChecksForFileName(doc, MNSDocumentPropertyOldFormat.OUTPUT, "UVOT");
            if ((prop != null) && (prop.length > 0)) {
              String className = (String) prop[MNSDocumentPropertyOldFormat.FILEFORMAT_CLASSNAME];
              IMNSFileFormatPriretecReport_OldFormat cls = (IMNSFileFormatPriretecReport_OldFormat) Class.forName(className).newInstance();
              batchFile = cls.createFileName(sendBatchDir, doc);
            }
        } else {
            SendBatch sendBatch;
            for (Iterator<SendBatch> iterator = sendBatchList.iterator(); iterator.hasNext();) {
            	sendBatch = iterator.next();
                if (sendBatch == null) {
                    continue;
                }
                // Takes the first non-null batch and resolves its file name against a relative TMP
                // directory, that is, relative to the process working directory.
                batchFile = new File("TMP",sendBatch.getFileName());
                break;
            }
        }
        if (batchFile != null) {
            // The returned file is registered for deletion when the JVM exits; a null result is
            // returned as is.
            batchFile.deleteOnExit();
            return batchFile;
        }
        return batchFile;
    }
    
    public void exportInputDoc(Doc doc, File dir) {
    }
        
}
