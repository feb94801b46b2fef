/*
 * Updates the state of application documents named MNS_DOV or MNS_ZVLRPOK, and supplies fixed
 * answer strings. It overrides three getters to return constant exchange, transaction and document
 * type strings. setMainDocState applies the same guards as the other notice formats: a non-zero
 * state and at least one link on the main document. Only then does it scan the packet's documents.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeCorrectZVLRPOK190R extends MNSFileFormatApplicationBase190R {

    @Override
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception {
        
        // Both null and zero stop the method before any lookup. Short-circuit evaluation keeps
        // intValue from being called on null.
        if (mnsDocProp.getMainDocState() == null || mnsDocProp.getMainDocState().intValue() == 0) {
            return;
        }
        
        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // An unlinked main document ends the method even when matching documents are present in
        // jeDocuments.
        if (mainDocLinks.size() == 0) {
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc : jeDocuments) {
            DocType docType = doc.getType();
            // Skipping the main document keeps it from being marked as its own related document.
            if (isSameDocument(mainDoc, doc)) {
                continue;
            }
            // For example, an MNS_ZVLRPOK document owned by another organization is skipped, as is
            // one whose type cannot be sent.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV") ||
                    docType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")) &&
                    docType.canBeSended() && currentOrg.equals(doc.getOrg())) {
                setCheckedStateForMainDoc(doc, mnsDocProp);
            }
        }
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатПриемаНП";
    }

    @Override
    protected String getDocumentType() {
        return "извещениеОПолучении";
    }

    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Заявление";
    }
}
