/*
 * Names an outgoing refusal protocol after the receive-batch file of the linked PROTOCOL document,
 * not after its own attachment.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;

import java.io.File;

public class MNSFileFormatPriretecReportPROTOCOL_OFF_REFUSE_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat {

    /**
     * The attachment scan only checks that some attachment passes the OUTPUT-direction property
     * test, and its name is not used; a missing match and an empty or null link name both throw.
     */
    @Override
    public File createFileName(File dir, Doc doc) throws Exception {
        DocAttachContent attaches = doc.getContent().getAttaches();
        DocAttach docAttach = null;
        for (DocAttach docAtt : attaches) {
            String fName = docAtt.getData().getTextParam(AttachParams.FileName);
            if (MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(docAtt.getAttachType().getSystemName(), fName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT)) {
               docAttach = docAtt;
            }
        }

        if (docAttach == null) {
            throw new Exception("Ошибка получения имени файла аттача !!!");
        }
        String fileName = getNameFromLink(doc);
        if (fileName == null || fileName.isEmpty()) {
            throw new Exception("Ошибка получения имени файла протокола !!!");
        }

        return new File(dir, fileName);
    }

    /**
     * Returns the batch file name of the first linked document whose content type system name is
     * PROTOCOL in any case, skipping null links and null targets; with none it returns an empty
     * string, not null.
     */
    public String getNameFromLink(Doc doc) throws Exception {
        for (Link link : doc.getContent().getLinkList()) {
            if (link == null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc != null) {
                if (linkDoc.getContent().getType().getSystemName().equalsIgnoreCase(
                        "PROTOCOL") ) {
                    ReceiveBatch receiveBatch = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(linkDoc);
                    return receiveBatch.getFileName();
                }
            }
        }
        return "";
    }


}
