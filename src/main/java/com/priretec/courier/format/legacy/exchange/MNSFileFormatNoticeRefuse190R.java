/*
 * Applies a refusal notice's state to the sent documents it refers to. The refusal notice has the
 * widest accepted set among these formats: seven type names, including MNS_OBRNP and
 * MNS_ENCLOSURE501. The answer transaction type is a fixed string. setMainDocState returns early
 * on a zero or null state or an empty link list. Otherwise it marks each other sendable document
 * of the current organization whose type is in the list.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeRefuse190R extends MNSFileFormatMain190R{
	
	
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатПриемаНП";
    }					

    @Override
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception {
        // A missing or zero state ends the method. The null check guards the later intValue call.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        } 
        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // The link list acts only as a precondition and is not read further.
        if (mainDocLinks.isEmpty()){
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
            if (isSameDocument(mainDoc, doc)) 
                continue;
            // All seven names are matched case-insensitively. A match also needs a sendable type
            // and the same organization as the session, or setCheckedStateForMainDoc is not
            // called.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV")       	||
                    docType.getSystemName().equalsIgnoreCase("MNS_2NDFL")      	||
                    docType.getSystemName().equalsIgnoreCase("MNS_DECLARATION")	||
                    docType.getSystemName().equalsIgnoreCase("MNS_ZAPR")       	|| 
                    docType.getSystemName().equalsIgnoreCase("MNS_OBRNP")      	||
                    docType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501") ||
                    docType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")) &&
                    docType.canBeSended() && currentOrg.equals(doc.getOrg())){
                setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }				     
    }

}
