/*
 * Variant of the default converter for the answer package. It appends .nlp to the outgoing file
 * name, puts .nlp before .sgn in signature entry names, and leaves exportInputDoc empty. Reading
 * and writing are inherited unchanged.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;

import java.io.File;
import java.util.Iterator;

/**
 * Формат ответного пакета с расширением .nlp
 */
public class MNSFileFormatPriretecReportDoclogSOS_Answer_Readed_OldFormat extends
  MNSFileFormatPriretecReportDefault_OldFormat {


  /**
   * parseSignData appends the index after this, so doc.xml yields doc.xml.nlp.sgn1,
   * doc.xml.nlp.sgn2.
   */
  protected String getFullSignFileName(String fileName) {
    return new StringBuilder().append(fileName).append(".nlp").append(SIGN_FILE_EXTENSION).
      toString();
  }

    /**
     * Like the base version, it keeps the last attachment flagged as signed for OUTPUT and throws
     * if none qualifies. It reads the FileName parameter by the constant directly, and the result
     * is <name>.nlp inside sendBatchDir.
     */
    @Override
    public File createFileName(File sendBatchDir, Doc doc) throws Exception {
        DocAttachContent attachContent = (DocAttachContent) doc.getContent().getAttaches();
        DocAttach docAttach = null;
        String fileName = null;
        for (Iterator iterator = attachContent.iterator(); iterator.hasNext();) {
            DocAttach tmp = (DocAttach) iterator.next();
            fileName = tmp.getData().getTextParam(AttachParams.FileName);
            if (!MNSDocumentPropertyOldFormat.getIsSignByAttachTypeFileNameDocType(tmp.getAttachType().getSystemName(), fileName, doc.getType().getSystemName(), MNSDocumentPropertyOldFormat.OUTPUT)) {
                continue;
            }
            docAttach = tmp;
        }
        if (docAttach == null) {
            throw new Exception("Ошибка получения имени файла аттач !!!");
        }
        fileName = docAttach.getData().getTextParam(AttachParams.FileName);
        return new File(sendBatchDir, fileName + ".nlp");
    }


  public void exportInputDoc(Doc doc, File dir) {
    // не реализовано
  }
}
