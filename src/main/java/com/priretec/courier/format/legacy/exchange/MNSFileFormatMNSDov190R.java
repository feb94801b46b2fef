/*
 * Chooses the output file for a document in the 190R format, putting it into an existing send
 * batch of its main linked document when one matches. After an optional check through DoverUtil,
 * the linked documents are searched for the first sendable one whose exchange property marks it as
 * the main file. That document's send batches are matched against the directory name or against
 * the prefix of the document's UUID file name. A match adds the document to the batch; otherwise a
 * new UUID-named file in dir is returned.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.util.DoverUtil;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class MNSFileFormatMNSDov190R extends MNSFileFormatWithNotWrite190R {

    @Override
    public File createFileName(File dir, Doc doc, MNSDocumentProperty prop) throws Exception {
        String delim = "_";
        String uuid;

        // When checking is on and the document fails it, the exception message is built from the
        // document's send properties, and no file is chosen.
        if (DoverUtil.isCheckingDover() && !DoverUtil.checkDover(doc))
            throw new Exception(DoverUtil.getDoverPropertiesForSend(doc));
        List<Link> links = Session.getCoreManager().getLinkManager().getLinks(doc);
        Doc mainDoc = null;
        File result = null;
        for (Link link : links) {
            if (null == link)
                continue;
            Doc linkDoc = link.getLinkDoc();
            if (null == linkDoc)
                continue;
            // The property comes from the exchange fields of the linked content when they exist,
            // and otherwise from the linked document's type name.
            MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(linkDoc.getContent());
            MNSDocumentProperty newProp;
            if (null == fieldExchange) {
                newProp = MNSDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            } else {
                newProp = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
            }
            if (newProp.isMainFile() && linkDoc.getType().canBeSended()) {
                mainDoc = linkDoc;
                break;
            }
        }
        List<SendBatch> sendBatchList = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(mainDoc);
        if (null != sendBatchList && !sendBatchList.isEmpty()) {
            for (SendBatch sendBatch : sendBatchList) {
                if (null == sendBatch)
                    continue;
                // A batch matches when its name is non-space text, then _dirName_, then non-space
                // text ending in .zip; for a directory named out, A_out_B.zip matches.
                boolean findBatch = Pattern.matches(
                        "[^\\s]+" + '_' + Pattern.quote(dir.getName()) + '_' + "[^\\s]+\\.zip",
                        sendBatch.getFileName());

                if (!findBatch) {
                    uuid = getUUIDFileName(dir, doc);
                    // The prefix is the UUID name up to its last underscore, so X_Y_Z.zip gives
                    // X_Y; with no underscore the last character is dropped, so ABCD gives ABC.
                    String prefix = uuid.substring(0, uuid.lastIndexOf("_") != -1 ?
                            uuid.lastIndexOf("_") :
                            uuid.length() - 1
                    );
                    if (sendBatch.getFileName().startsWith(prefix)) {
                        findBatch = true;
                    }
                }
                // The loop does not stop at a match, so every matching batch receives the
                // document, and the result is the file of the last match.
                if (findBatch) {
                    Session.getCoreManager().getSendBatchManager().addDocument(sendBatch, doc);
                    result = new File(dir, sendBatch.getFileName());
                }
            }
        }
        if (null != result) {
            // The file returned on either path is marked for deletion when the JVM exits.
            result.deleteOnExit();
            return result;
        }
        result = new File(dir, getUUIDFileName(dir, doc));
        result.deleteOnExit();
        return result;
    }
}
