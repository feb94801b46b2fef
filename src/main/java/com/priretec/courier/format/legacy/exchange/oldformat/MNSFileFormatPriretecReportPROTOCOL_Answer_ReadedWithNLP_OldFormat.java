/*
 * Names the written file after the document's signed attachment with ".nlp" appended, and names
 * its signature with ".nlp.sgn"; incoming documents need no export.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;

import java.io.File;

public class MNSFileFormatPriretecReportPROTOCOL_Answer_ReadedWithNLP_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat {

    /**
     * For "A.xml" this returns "A.xml.nlp.sgn", which matches the data file name from
     * createFileName.
     */
    @Override
    protected String getFullSignFileName(String fileName) {
        return new StringBuilder().append(fileName).append(".nlp").append(".sgn").toString();
    }

    @Override
    public File createFileName(File dir, Doc doc) throws Exception {
        DocAttachContent attaches = doc.getContent().getAttaches();
        DocAttach docAttach = null;

        for (DocAttach docAtt : attaches) {

            String fName = docAtt.getData().getTextParam(AttachParams.FileName);
            if (!MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(docAtt.getAttachType().getSystemName(), fName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT)) {
               continue;
            }
            docAttach = docAtt;
        }

        if (docAttach == null) {
            throw new Exception("Ошибка получения имени файла аттача !!!");
        }

        String fileName = docAttach.getData().getTextParam(AttachParams.FileName);

        return new File(dir, fileName + ".nlp");
    }



    @Override
    public void exportInputDoc(Doc doc, File exportDir) {
        // Для данного формата, обработка не требуется
    }
}
