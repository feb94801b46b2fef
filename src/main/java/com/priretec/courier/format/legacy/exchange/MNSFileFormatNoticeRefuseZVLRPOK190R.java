/*
 * Handles refusal notices for MNS_ZVLRPOK applications on the application base format. It returns
 * fixed exchange, transaction and document type strings. setMainDocState requires a non-zero state
 * and a linked main document. It then marks each other packet document typed MNS_DOV or
 * MNS_ZVLRPOK that is sendable and belongs to the current organization.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeRefuseZVLRPOK190R  extends MNSFileFormatApplicationBase190R {

    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Заявление";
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
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception {
        // The null test short-circuits before intValue, so a missing state returns cleanly.
        if (mnsDocProp.getMainDocState() == null || mnsDocProp.getMainDocState().intValue() == 0) {
            return;
        }

        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // The links are checked only for emptiness and are not read further.
        if (mainDocLinks.size() == 0) {
            return;
        }

        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc : jeDocuments) {
            DocType docType = doc.getType();
            if (isSameDocument(mainDoc, doc)) continue;
            // For example, an "mns_dov" document of the current organization with a sendable type
            // matches. The same document under another organization does not.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV")  ||
                    (docType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK"))) && 
                    docType.canBeSended() &&
                    currentOrg.equals(doc.getOrg())) {
                setCheckedStateForMainDoc(doc, mnsDocProp);
            }
        }
    }
	
}
