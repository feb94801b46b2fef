/*
 * Builds an MNS_TEXT reply to a document and opens it for editing. execute fills the new document
 * from the "New" fill group, copies the organisation, subject (prefixed with "RE: ") and PRICH,
 * and sets the reply category. It takes an answer ID from the attachments, then saves, links the
 * reply to the original and runs MNSCreateTextDoc on its content. It saves again and makes the
 * original's organisation the only destination. openDocument reuses an already open frame for the
 * document or builds one in a SwingWorker behind a wait dialog.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.docedit.IFrameManager;
import com.priretec.courier.action.docedit.proc.MNSCreateTextDoc;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSDocType;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.WaitPleaseDlg;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

public class AnswerToLetterMNS extends DocProcess {
    public boolean execute(Doc doc) throws Exception {
        DocType docType = MNSDocType.fromSystemName("MNS_TEXT");
        Doc newDoc = DocumentFactory.getInstance().createDocument(docType);
        FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(newDoc.getContent());
        newDoc.getField("kno").setValue(doc.getOrg().getSystemName());
        newDoc.getField("TEXTSUBJECT").setValue("RE: " + doc.getField("TEXTSUBJECT").getValue());
        newDoc.getField("PRICH").setValue(doc.getField("PRICH").getValue());
        newDoc.getField("TEXTCATEGORY").setValue("Ответ");
        // AnswerID is overwritten on each pass, so the last non-null attachment not of base type
        // StatNotSign wins; for attachments A, StatNotSign, B it ends up as B's ID_FILE.
        for (DocAttach idDocAttach : doc.getContent().getAttachList()) {
            if (idDocAttach == null)
                continue;
            if (idDocAttach.getAttachType().getBaseSystemName().equals("StatNotSign"))
                continue;
            newDoc.getField("AnswerID").setValue(idDocAttach.getData().getTextParam("ID_FILE"));
        }
        // The document is saved before it is linked and saved again after MNSCreateTextDoc has run
        // on its content.
        DocumentFactory.getInstance().saveDocument(newDoc);
        MNSUtils.createLink(newDoc, doc);
        (new MNSCreateTextDoc()).invoke(null, newDoc.getContent(), "");
        DocumentFactory.getInstance().saveDocument(newDoc);
        List<DocDestination> dests = new ArrayList<DocDestination>(1);
        // The cast throws ClassCastException if the original's organisation is not an ExternalOrg.
        dests.add(new DocDestination((ExternalOrg)doc.getOrg()));
        // Destinations are first cleared with an empty list, then set to the one-element list.
        Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, new ArrayList<DocDestination>(0));
        Session.getCoreManager().getDocDestinationManager().setDestinations(newDoc, dests);
        openDocument(getRule().getActionAccess(), newDoc);
        return true;
    }

    public void openDocument(IActionAccess actionAccess, Doc doc) throws Exception {
        DocumentFactory.getInstance().refreshDocInfo(doc);
        IFrameManager manager = FrameManager.getInstance();
        // A new frame is built only when no open frame is found for this document.
        DocEditController controller = manager.findFrameForDoc(actionAccess, doc);
        if (controller == null) {
            Window owner = UITools.getComponentOwner(actionAccess.getParentComponent());
            WaitPleaseDlg dlg = new WaitPleaseDlg(owner, "Пожалуйста, подождите", "Идет открытие документа...");
            OpenDocWorker openDocWorker = new OpenDocWorker(actionAccess, manager, doc);
            dlg.runWork(openDocWorker);
            // get blocks until the worker finishes and rethrows its failure wrapped in an
            // ExecutionException.
            controller = openDocWorker.get();
            // Subject editing is disabled only for a newly built frame, not for one that was
            // already open.
            controller.getEditPanel().setEnabled(doc.getField("TEXTSUBJECT").getName(), false);
            controller.setVisible(true);
        }
        showExistedFrame(controller);
    }

    private void showExistedFrame(DocEditController controller) {
        // New and existing frames both pass through here; a frame in state 1 is set to state 0
        // before it gets focus.
        if (controller.getFrameState() == 1)
            controller.setState(0);
        controller.requestFocus();
    }

    /**
     * Builds the edit controller off the event thread, restores its saved "DocEditFrame" state and
     * clears the modified flag so the frame opens unmodified.
     */
    class OpenDocWorker extends SwingWorker<DocEditController, Void> {
        private final IFrameManager manager;

        private final Doc doc;

        private final IActionAccess actionAccess;

        public OpenDocWorker(IActionAccess actionAccess, IFrameManager manager, Doc doc) {
            this.actionAccess = actionAccess;
            this.manager = manager;
            this.doc = doc;
        }

        protected DocEditController doInBackground() throws Exception {
            DocEditController controller = this.manager.createDocEditFrameController(this.actionAccess, this.doc);
            controller.restoreState(this.actionAccess.getStateHolder(), "DocEditFrame");
            controller.setModified(false);
            return controller;
        }
    }
}
