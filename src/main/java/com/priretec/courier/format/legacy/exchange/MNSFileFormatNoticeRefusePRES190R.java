/*
 * Handles refusal notices for presentation documents on the application base format. It returns
 * fixed exchange, transaction and document type strings. setMainDocState applies the same guards
 * as its siblings. It then marks the other sendable documents of the current organization whose
 * type is ON_DOV, MNS_PRESENTATION or MNS_PRESENCLOSURE.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeRefusePRES190R extends MNSFileFormatApplicationBase190R{
	
	
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Представление";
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
        // The method acts only on a present, non-zero state. Testing null first keeps intValue
        // from throwing.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        }

        LinkContent mainDocLinks = mainDoc.getContent().getLinks();

        // No links on the main document means no related document is marked.
        if (mainDocLinks.size() == 0){
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
            // The main document is excluded so that only the other packet documents are
            // considered.
            if (isSameDocument(mainDoc, doc)) continue;
            // The first accepted name here is ON_DOV rather than MNS_DOV. A document typed MNS_DOV
            // therefore does not match in this format.
            if ((docType.getSystemName().equalsIgnoreCase("ON_DOV")                   || 
                    docType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION")       || 
                    docType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE"))      && 
                    docType.canBeSended() && currentOrg.equals(doc.getOrg())){
                setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }				     
    }
}
