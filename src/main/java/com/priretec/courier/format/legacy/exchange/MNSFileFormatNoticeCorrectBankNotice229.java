/*
 * Extends MNSFileFormatApplicationBase190R with answer exchange type Уведомление, transaction type
 * ИзвещениеРезультатПриемаНП and document type извещениеОПолучении. A nonzero main-document state
 * is passed only to MNS_BANK_NOTICE documents of the transaction.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeCorrectBankNotice229 extends MNSFileFormatApplicationBase190R {
    
	@Override
    public String getExchangeTypeForAnswerDoc() {
        return "Уведомление";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатПриемаНП";
    }
    
    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        // Nothing changes when the state is missing or zero, or when the incoming document has no
        // links.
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
            // Qualifies only when the type name is MNS_BANK_NOTICE ignoring case, the type can be
            // sent, and the document belongs to the session's current organization.
            if (linkDocType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE")
                  && linkDocType.canBeSended() && currentOrg.equals(linkDoc.getOrg())
                ) {
                setCheckedStateForMainDoc(linkDoc, prop);
            }
        }
    }

	@Override
    protected String getDocumentType() {
        return "извещениеОПолучении";
    }
    
}
