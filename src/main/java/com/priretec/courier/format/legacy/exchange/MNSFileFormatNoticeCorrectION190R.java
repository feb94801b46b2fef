/*
 * Answers with exchange type ИОН and transaction type ИзвещениеРезультатПриемаНП, and passes a
 * nonzero main-document state to eligible documents of the transaction. A document is eligible
 * when it is not the incoming document, has one of four type names, has a sendable type and is
 * owned by the current organization.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeCorrectION190R extends MNSFileFormatMain190R {

    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ИОН";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатПриемаНП";
    }

    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        // A missing or zero state, or an incoming document without links, leaves every document
        // unchanged.
        if (null == prop.getMainDocState() || prop.getMainDocState().intValue() == 0)
            return;
        LinkContent linkContent = doc.getContent().getLinks();
        if (linkContent.size() == 0) {
            return;
        }
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc linkDoc : docList) {
            DocType linkDocType = linkDoc.getType();
            if (isSameDocument(doc, linkDoc))
                    continue;
            // Type names are compared ignoring case, so mns_zapr qualifies like MNS_ZAPR; a
            // document failing any of the conditions keeps its state.
            if ((linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") ||
                  linkDocType.getSystemName().equalsIgnoreCase("MNS_QRY_ION") ||
                  linkDocType.getSystemName().equalsIgnoreCase("MNS_QRY_ION_OFF") ||
                  linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR")
                ) && linkDocType.canBeSended() && currentOrg.equals(linkDoc.getOrg())
                ) {
                setCheckedStateForMainDoc(linkDoc, prop);
            }
        }
    }

   
}
