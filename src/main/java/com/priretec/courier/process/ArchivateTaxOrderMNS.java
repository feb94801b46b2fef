/*
 * Moves an MNS_DOC document and its linked MNS_DOCCONFIRMATION and MNS_DOCENCLOSURE documents into
 * the current organisation's Archive subfolder. Documents of any other type are left in place, and
 * the process still reports success.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.List;

public class ArchivateTaxOrderMNS extends DocListProcess {
    public boolean execute(Doc doc) throws Exception {
        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
        // moveTo may be null; the error message then leaves the folder name blank.
        Folder moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
        try {
            if (doc.getType().getSystemName().equals("MNS_DOC")) {
                for (Link link : linkContent) {
                    if (link == null)
                        continue;
                    Doc linkDoc = link.getLinkDoc();
                    if (linkDoc == null)
                        continue;
                    // Type names are compared case-insensitively here, and linked documents move
                    // before the main one.
                    if (linkDoc.getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION") || linkDoc.getType().getSystemName().equalsIgnoreCase("MNS_DOCENCLOSURE"))
                        CommonUtils.move2Folder(linkDoc, moveTo);
                }
                CommonUtils.move2Folder(doc, moveTo);
            }
        } catch(Exception ex) {
            // Any failure is rethrown as ECheckFailed naming the target folder and carrying the
            // original message and cause.
            throw new ECheckFailed("Ошибка при переносе документов в папку " + ((moveTo == null) ? "" : moveTo) + "!\n" + ex.getMessage(), ex);
        }
        return true;
    }
}
