/*
 * Chooses the signature file name for read-receipt protocols, adding ".nlp" only for some name
 * prefixes; input export is skipped.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;

import java.io.File;

public class MNSFileFormatPriretecReportPROTOCOL_Answer_Readed_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat {

    /**
     * Case-insensitive prefix test: "Z1.xml" gives "Z1.xml.nlp.sgn", while "R1.xml" gives
     * "R1.xml.sgn".
     */
    @Override
    protected String getFullSignFileName(String fileName) {
        if (fileName.toLowerCase().startsWith("z") || fileName.toLowerCase().startsWith("np_no")) {
            return new StringBuilder().append(fileName).append(".nlp").append(".sgn").toString();
        } else {
            return fileName + ".sgn";
        }
    }

    @Override
    public void exportInputDoc(Doc doc, File exportDir) {
        // Для данного формата, обработка не требуется
    }
}
