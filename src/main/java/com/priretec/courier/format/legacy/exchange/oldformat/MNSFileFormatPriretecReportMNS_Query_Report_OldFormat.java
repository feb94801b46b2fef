/*
 * Handles a report that answers an earlier query: it links the incoming document to the query it
 * answers and exports one data attachment to a directory.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.CFile;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import ru.priretec.core.Log;

public class MNSFileFormatPriretecReportMNS_Query_Report_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat {

    @Override
    protected void linkDocs(Doc doc, Object[] prop, String originalFileName) throws Exception {
        String fileName = new StringBuffer("Z").append(originalFileName.substring(1)).toString();
        Doc findDoc = OldFormatUtils.findExistDocFromExtendedDocAttributes(fileName, "");
        if (findDoc != null) {
            MNSUtils.createLink(doc, findDoc);
        } else {
            throw new Exception("Принят ответ " + originalFileName + " на не отправленный документ " + fileName);
        }
    }

    @Override
    public void exportInputDoc(Doc doc, File exportDir) throws IOException, SQLException {
        DocAttach docAttach = null;
        String fileName = null;
        // Picks the first attachment whose name does not end, in any case, in .info, .desc, .sgn1
        // or .sgn2; setting docAttach to null after each skipped one leaves it null when every
        // attachment is skipped.
        Iterator<DocAttach> it  = doc.getContent().getAttaches().iterator();
        while (it.hasNext()) {
            docAttach = it.next();
            fileName = docAttach.getData().getTextParam(AttachParams.FileName);
            if (!fileName.toLowerCase().endsWith(".info")  &&
                !fileName.toLowerCase().endsWith(".desc")  &&
                !fileName.toLowerCase().endsWith(".sgn1") &&
                !fileName.toLowerCase().endsWith(".sgn2") ) {
                break;
            }
            docAttach = null;
        }
        if (docAttach == null)
            return;
        File inFile = MNSUtils.getAttachDataFile(docAttach);
        File outFile = new File(exportDir, fileName);
        // The canonical-path test rejects names such as "../x" that resolve outside exportDir;
        // copy errors are logged, not thrown.
        if (!isInsideDir(exportDir, outFile)) {
            Log.error("Недопустимое имя файла для выгрузки: " + fileName);
            return;
        }
        try{
            CFile.copyFile(inFile, outFile);
        }catch(IOException ex){
            Log.error("Ошибка при выгрузке файла!", ex);
        }
    }

    /**
     * A null dir means the working directory; the added separator stops "/out" from matching
     * "/out2/file".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        File base = (dir == null) ? new File("").getAbsoluteFile() : dir;
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

}
