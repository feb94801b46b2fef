/*
 * Moves a selection of documents into a target folder of the current organisation, by default its
 * Delayed subfolder, and lets subclasses choose another target or per-document handling. The list
 * execute finds the target once through getFolderTo. For each document it runs checkDoc and, when
 * that passes, execute(Doc), which moves the document and, for a main document, its movable linked
 * documents. Every source folder and the target are gathered in changeFolders. When the loop ends
 * or fails, the folder manager announces a content change for each of them. A failure in one
 * document becomes a process result rather than stopping the loop.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.ECancelException;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MoveToDelayedMNS extends DocListProcess {

    private Folder moveTo;
    /**
     * Set at the start of the list execute and public so subclasses can use it, as MoveToArchMNS
     * does for its dialog parent; it is null before the first run.
     */
    public IProgressIndicator pi;
    /**
     * Recreated on every list run; because it is a set, a folder touched by several documents gets
     * only one change notice.
     */
    private HashSet<Folder> changeFolders;

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
        changeFolders = new HashSet<Folder>(1);
        try {
            moveTo = getFolderTo();
        } catch (ECancelException ex) {
            // An ECancelException from getFolderTo, such as a cancelled folder choice in
            // MoveToSignMNS, ends the run before any document is moved or any folder notice is
            // sent.
            return getProcessResult();
        }
        changeFolders.add(moveTo);
        this.pi = pi;
        pi.setSize(docIterator.size());
        int count = 0;
        try {
            while (docIterator.hasNext() && !pi.isCancelled()) {
                Doc doc = docIterator.next();
                try {
                    // docCount is the size of the whole selection, not the number of documents
                    // left; checkDoc uses it to tell a single selected document from a group.
                    if (checkDoc(doc, docIterator.size())) {
                        execute(doc);
                    }
                } catch (Exception ex) {
                    // A failure in one document is recorded against that document, and the loop
                    // goes on with the next.
                    fireProcessResult(new ProcessResult(doc, ex));
                }
                count++;
                pi.setProgress(count);
            }
        } finally {
            FolderManager folderManager = Session.getCoreManager().getFolderManager();
            // This runs even when the loop throws, so valueIsAdjusting is cleared and every
            // collected folder gets its change notice.
            folderManager.setValueIsAdjusting(false);
            Iterator<Folder> iterator = changeFolders.iterator();
            while (iterator.hasNext()) {
                Folder folder = iterator.next();
                folderManager.fireFolderContentChanged(folder);
            }
        }
        return getProcessResult();
    }

    /**
     * A non-main document is skipped without any result when more than one document is selected.
     * If it is selected alone, it is rejected with an error only for the six listed types and is
     * otherwise accepted. Any remaining candidate that is sealed is rejected with an error.
     * Example: if three documents are selected and one is non-main, that one is skipped silently
     * and the other two go on to the sealed check.
     */
    public boolean checkDoc(Doc doc, int docCount) throws Exception {

        boolean isMainFile;
        MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
        MNSDocumentProperty mnsDocumentProperty;
        if (fieldExchange == null) {
            mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        } else {
            mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
        }
        if (null == mnsDocumentProperty) {
            // When no properties are found, isSubordinate serves as the main-document test.
            isMainFile = isSubordinate(doc);
        } else {
            isMainFile = mnsDocumentProperty.isMainFile();
        }
        if (!isMainFile && docCount > 1) {
            return false;
        }

        if (!isMainFile && docCount == 1
                && (doc.getType().getSystemName().equalsIgnoreCase("MNS_DOV")
                || doc.getType().getSystemName().equalsIgnoreCase("DESCRIPTION_DOC")
                || doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE")
                || doc.getType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")
                || doc.getType().getSystemName().equalsIgnoreCase("DESCRIPTION_DOC_ANSWER_READER")
                || doc.getType().getSystemName().equalsIgnoreCase("MNS_FREEFORMATDOC_ANSWER_READER"))) {

            fireProcessResult(new ProcessResult(doc, new ECheckFailed("Операция "
                    + "возможна только для основного документа")));
            return false;
        }
        boolean isError = false;

        if (doc.isStateSealed()) {
            fireProcessResult(new ProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !")));
            isError = true;
        }

        return !isError;
    }

    public boolean execute(Doc doc) throws Exception {
        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
        try {
            // The source folder is recorded before the move, while getFolder() still returns it,
            // so that folder's view is refreshed at the end.
            changeFolders.add(doc.getFolder());
            CommonUtils.move2Folder(doc, moveTo);
            MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent());
            MNSDocumentProperty mnsDocumentProperty;
            if (fieldExchange == null) {
                mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            } else {
                mnsDocumentProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
            }

            // NEWCLIENT and CARDRECORD documents move alone even when they count as main. For
            // other main documents, a linked document follows only if it is not sealed and its
            // type canBeSended.
            if ((mnsDocumentProperty == null ? isSubordinate(doc) : mnsDocumentProperty.isMainFile())
                    && !doc.getType().getSystemName().
                    equals("NEWCLIENT") && !doc.getType().getSystemName().equals("CARDRECORD")) {
                for (Link link : linkContent) {
                    if (link == null) {
                        continue;
                    }
                    Doc linkDoc = link.getLinkDoc();
                    if (linkDoc != null) {
                        if (!linkDoc.isStateSealed() && linkDoc.getType().canBeSended()) {

                            changeFolders.add(linkDoc.getFolder());
                            CommonUtils.move2Folder(linkDoc, moveTo);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // moveTo is null if execute(Doc) runs before getFolderTo has set it, hence the
            // empty-string fallback in the message.
            throw new ECheckFailed("Ошибка при переносе документов в папку " + ((moveTo == null ? "" : moveTo))
                    + "!\n" + ex.getMessage(), ex);
        }
        return true;
    }

    public Folder getFolderTo() throws Exception {
        // The folder is looked up lazily and cached, so one instance keeps the same Delayed folder
        // across runs.
        if (moveTo == null) {
            FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Delayed");
            moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);
        }
        return moveTo;
    }

    public boolean isSubordinate(Doc doc) {
        // Returns true only when the content holds exactly one link and that link is not a
        // feedback link; zero links, or two or more, give false.
        return doc.getContent().getLinks().size() == 1
                ? (!doc.getContent().getLinks().getLink(0).isFeedback()) : false;
    }
}
