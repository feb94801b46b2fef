/*
 * Handles refusal notices for MNS_OBRNP documents and their accompanying types. The answer
 * exchange type is overridden with a constant. setMainDocState stops on a zero or null state or a
 * main document without links. Otherwise it marks each other sendable, current-organization
 * document whose type is MNS_DOV, MNS_OBRNP or MNS_ENCLOSURE501.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeRefuseMNSOBRNP190R  extends MNSFileFormatMain190R{
	
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ОбращениеНП";
    }

    @Override
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception {
        // The null check must precede intValue so that a missing state returns instead of
        // throwing.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        } 

        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // An empty link list skips the whole scan.
        if (mainDocLinks.size()==0){
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
            // Skipping the main document prevents it from being marked along with its related
            // documents.
            if (isSameDocument(mainDoc, doc) ) continue;
            // The three names are compared ignoring case, and both the sendable and organization
            // conditions must also hold.
            if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV")        	   ||
                docType.getSystemName().equalsIgnoreCase("MNS_OBRNP")      	   ||
                docType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501"))&& 
                docType.canBeSended() && currentOrg.equals(doc.getOrg())){
                setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }				     
    }

}
