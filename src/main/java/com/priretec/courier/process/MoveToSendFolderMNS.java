/*
 * Moves main documents together with their related documents into the current organisation's
 * ToSend folder. A group moves only when each of its documents passes a send check and addresses
 * the same external organisations as its main document. The list execute reduces the selection to
 * head documents and hands them to the inner CheckDocToSendMover_MNS worker. For each head, the
 * worker builds its group, checks it, and moves the whole group with a MoveDoc. Every check and
 * move error goes to one ProcessResultCollector, whose failed results are returned.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.handlers.ICommonActionSend;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveToSendFolderMNS extends DocListProcess {

    @Override
    public List<ProcessResult> execute(IProgressIndicator ip, List<Doc> docList) throws Exception {
        final ProcessResultCollector collector = new ProcessResultCollector("Ошибки переноса документов");
        // A null head list is reported as a single error with no document attached, and nothing is
        // moved.
        List<Doc> mainDocList = MoveDocUtils.getHeadDocList(docList);
        if (mainDocList == null) {
            collector.registerTaskError(new ProcessResult(null, new ECheckFailed("Операция "
                    + "возможна только для основного документа")));
            return collector.getFailedResults();
        }

        IPIRunnable worker = new CheckDocToSendMover_MNS(collector, mainDocList);
        try {
            worker.run(ip);
        } catch (Throwable throwable) {
            // Any Throwable from the worker, errors included, is rethrown wrapped in an Exception
            // to fit this method's signature.
            throw new Exception(throwable);
        }
        return collector.getFailedResults();
    }

    /**
     * This returns true without doing anything; documents move only through the list execute.
     */
    public boolean execute(Doc doc) throws Exception {
        return true;
    }

    /**
     * Класс для проверки документов перед переносом на отправку.
     *
     */
    protected class CheckDocToSendMover_MNS implements IPIRunnable {

        private final List<Doc> docList;
        private final ProcessResultCollector collector;
        /**
         * Send-check handler shared by every document this worker checks; it is loaded on first
         * need and kept once loading succeeds.
         */
        private ICommonActionSend iCommonAction = null;

        public CheckDocToSendMover_MNS(ProcessResultCollector collector, List<Doc> docList) {
            this.collector = collector;
            this.docList = docList;
        }

        /**
         * Проверка корректности документа.
         */
        private boolean checkDoc(List<Doc> docList, Doc headDoc) {
            // Every document of the group is checked, even after an earlier one failed, so all
            // errors are registered in one pass; the result is false if any check failed.
            boolean isCheck = true;
            String headDocName = headDoc.getType().getName();
            List<DocDestination> docDestinations = new ArrayList<DocDestination>(1);
            try {
                // On SQLException the head's destinations stay an empty list, so the group is
                // compared against no recipients.
                docDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(headDoc);
            } catch (SQLException ex) {
            }
            List<ExternalOrg> mainDestExtOrgs = getExtrenalOrgsList(docDestinations);

            for (Doc linkDoc : docList) {
                ProcessResult processResult = null;
                // The send check handler is loaded by reflection from the current org's module
                // name. If loading fails, the error is registered for this document, the check
                // fails, and loading is retried for the next one.
                if (iCommonAction == null) {
                    String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
                    try {
                        Class<?> commonActionClass = Class.forName("com.priretec.courier.action.handlers.SendPrepareAction" + moduleName);
                        iCommonAction = (ICommonActionSend) commonActionClass.newInstance();
                        processResult = iCommonAction.checkDoc(linkDoc);
                    } catch (Exception ex) {
                        processResult = new ProcessResult(linkDoc, "Не удалось выполнить проверку документа: " + ex);
                    }
                } else {
                    processResult = iCommonAction.checkDoc(linkDoc);
                }
                // A non-null result from the handler is an error for this document; the
                // destination comparison still runs for it.
                if (processResult != null) {
                    collector.registerTaskError(processResult);
                    isCheck = false;
                }

                List<DocDestination> dectinations = new ArrayList<DocDestination>(1);
                try {
                    dectinations = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
                } catch (SQLException ex) {
                }
                // Counts are compared first, and a mismatch gives one error and skips the
                // organisation comparison for that document. Example: a head with two recipients
                // and a linked document with three gives only the count error.
                if (dectinations.size() != docDestinations.size()) {
                    collector.registerTaskError(new ProcessResult(linkDoc, "Количество адресатов в документе"
                            + " не соответствует количеству адресатов в документе \"" + headDocName + "\""));
                    isCheck = false;
                    continue;
                }
                List<ExternalOrg> linkDestExtOrgs = getExtrenalOrgsList(dectinations);
                // Each recipient organisation of the head must appear among the document's
                // recipients, matched with equals, and each missing one adds its own error.
                // Example: with the head sent to A and B and the document sent to A and C, the
                // counts match, B is missing, and one error is added.
                Iterator<ExternalOrg> iterator = mainDestExtOrgs.iterator();
                while (iterator.hasNext()) {
                    ExternalOrg mainDocDest = iterator.next();
                    if (!linkDestExtOrgs.contains(mainDocDest)) {
                        collector.registerTaskError(new ProcessResult(linkDoc, "Адресаты в документе"
                                + " не соответствуют адресатам в документе \"" + headDocName + "\""));
                        isCheck = false;
                    }
                }
            }
            return isCheck;
        }

        /**
         * Keeps the order and any duplicates of the destinations' target organisations.
         */
        private List<ExternalOrg> getExtrenalOrgsList(List<DocDestination> dectinations) {
            List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>(1);
            Iterator<DocDestination> iterator = dectinations.iterator();
            while (iterator.hasNext()) {
                DocDestination docDestination = iterator.next();
                externalOrgs.add(docDestination.getTargetOrg());
            }
            return externalOrgs;
        }

        @Override
        public void run(IProgressIndicator pi) throws Throwable {
            pi.setProcessedInfo("Перемещение документов на отправку");
            pi.setSize(docList.size());
            int i = 0;
            Iterator<Doc> iterator = docList.iterator();
            while (iterator.hasNext()) {
                // Cancellation is checked only between head documents, so a group whose move has
                // started is finished.
                if (pi.isCancelled()) {
                    break;
                }
                Doc doc = iterator.next();
                // Groups are built and checked per head; if any document in a group fails, none of
                // that group is moved.
                final List<Doc> moveDocList = MoveDocUtils.getDocAndLinkDocList(doc);
                if (checkDoc(moveDocList, doc)) {
                    FolderType archFolderType = Session.getCoreManager().getFolderManager()
                            .getFolderTypeBySystemName("ToSend");
                    Folder folder = Session.getSession().getCurrentOrg().getRootFolder().
                            getSubFolder(archFolderType);
                    // This MoveDoc keeps valueIsAdjusting true while the group moves and clears it
                    // in finally. It records each document's failure with registerError and
                    // continues instead of stopping, and it does not check for cancellation.
                    MoveDoc mover = new MoveDoc(folder, false) {

                        @Override
                        public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
                            pi.setSize(docIterator.size());
                            int count = 0;
                            FolderManager folderManager = Session.getCoreManager().getFolderManager();
                            folderManager.setValueIsAdjusting(true);
                            try {
                                while (docIterator.hasNext()) {
                                    Doc doc = docIterator.next();
                                    try {
                                        execute(doc);
                                    } catch (ECheckFailed ex) {
                                        registerError(doc, ex);
                                    } catch (Exception ex) {
                                        registerError(doc, ex);
                                    }
                                    count++;
                                    pi.setProgress(count);
                                }
                            } finally {
                                folderManager.setValueIsAdjusting(false);
                            }
                            return getProcessResult();
                        }
                    };
                    // The mover gets as its process listener the same collector that holds the
                    // check errors.
                    mover.addProcessListener(collector);
                    mover.execute(pi, new UtilDocIterator(moveDocList.iterator(), moveDocList.size()));
                }
                i++;
                // Progress counts head documents, including those whose group failed the check.
                pi.setProgress(i);
            }
        }
    }
}
