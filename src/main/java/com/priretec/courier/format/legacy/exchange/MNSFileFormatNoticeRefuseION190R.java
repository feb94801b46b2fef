/*
 * Handles refusal notices for the document types named with ION. The answer exchange and
 * transaction types are overridden with constants. setMainDocState applies the shared guards: a
 * non-zero state and at least one link. It then marks each other packet document of four accepted
 * types that is sendable and owned by the session's current organization.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeRefuseION190R extends MNSFileFormatMain190R{
	
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ИОН";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатПриемаНП";
    }

    @Override
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception {
        // Zero and null both mean no state to apply. The order of the two tests prevents a null
        // dereference.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        } 

        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // With no links on the main document, nothing is updated.
        if (mainDocLinks.size() == 0){
            return;
        }
                    
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
            // The main document is never passed to setCheckedStateForMainDoc by this loop.
            if (isSameDocument(mainDoc, doc)) 
                continue;

            // MNS_QRY_ION and MNS_QRY_ION_OFF are matched separately, ignoring case. For example,
            // "Mns_Qry_Ion_Off" matches.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV") ||
                    docType.getSystemName().equalsIgnoreCase("MNS_QRY_ION") || 
                    docType.getSystemName().equalsIgnoreCase("MNS_QRY_ION_OFF") ||  
                    docType.getSystemName().equalsIgnoreCase("MNS_ZAPR")) && 
                    docType.canBeSended() && currentOrg.equals(doc.getOrg())){
                setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }				     
    }
	
}
