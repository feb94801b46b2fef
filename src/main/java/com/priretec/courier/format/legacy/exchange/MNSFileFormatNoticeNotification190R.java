/*
 * Handles a notification-type notice with the same five accepted document types as the input
 * notice. It overrides the answer transaction type with a constant string. setMainDocState filters
 * out a zero or missing state and a link-less main document. It then hands each qualifying packet
 * document, other than the main one, to setCheckedStateForMainDoc.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeNotification190R extends MNSFileFormatMain190R{
	
    @Override
	public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатОбработкиНП"; 
    }

    @Override
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception{

        // Checking for null before intValue prevents a NullPointerException when no state was
        // parsed.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        } 

        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // Without links on the main document, no related document is updated.
        if (mainDocLinks.size()==0){
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
            // isSameDocument removes the main document from the scan, so only the other documents
            // can be marked.
            if (isSameDocument(mainDoc,doc)) 
                continue;

            // A document with type "mns_2ndfl" matches because comparison ignores case. It is
            // still skipped if its type cannot be sent or its organization differs from the
            // session's.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV")         		||
                docType.getSystemName().equalsIgnoreCase("MNS_2NDFL")        		||
                    docType.getSystemName().equalsIgnoreCase("MNS_DECLARATION")  	||
                    docType.getSystemName().equalsIgnoreCase("MNS_ZAPR")         	||
                    docType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")) &&
                    docType.canBeSended() && currentOrg.equals(doc.getOrg())){
                setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }	

    }
		
}
