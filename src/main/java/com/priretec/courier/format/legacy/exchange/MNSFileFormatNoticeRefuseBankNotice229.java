/*
 * Handles a refusal notice for bank notices on the application base format. Its getters return
 * constant exchange, transaction and document type strings. setMainDocState marks only
 * MNS_BANK_NOTICE documents, and only when the property carries a non-zero state and the main
 * document has links.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeRefuseBankNotice229   extends MNSFileFormatApplicationBase190R {
   
	
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Уведомление";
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
		
        // A null state is tested before intValue, so an absent value returns instead of throwing.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        } 
			
        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // An empty link list returns before the session is consulted.
        if (mainDocLinks.size()==0){
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
            if (isSameDocument(mainDoc,doc)) 
                continue;

            // MNS_BANK_NOTICE is the only accepted type. Any other type, or a bank notice from
            // another organization, is left untouched.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE")) &&
                    docType.canBeSended() && currentOrg.equals(doc.getOrg())){
                setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }
    }
		
}
