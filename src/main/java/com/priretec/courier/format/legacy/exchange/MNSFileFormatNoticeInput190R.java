/*
 * Passes a processing-result state from an incoming notice to the outgoing documents it concerns.
 * The transaction type for the answer is overridden with a constant. setMainDocState checks the
 * property state and the main document's links, then marks every other packet document of five
 * accepted types that is sendable and owned by the current organization.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatNoticeInput190R extends MNSFileFormatMain190R{

	@Override
	public String getTransactionTypeForAnswerDoc() {
	    return "ИзвещениеРезультатОбработкиНП";
	}

	@Override
	public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp,
			List<Doc> jeDocuments) throws Exception {

	    // A zero or absent state leaves all documents unchanged.
	    if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
	        return;
		}
			    
	    LinkContent mainDocLinks = mainDoc.getContent().getLinks();
		// This is the same empty-links guard that other formats write as size()==0.
		if (mainDocLinks.isEmpty()){
			return;
		}

		Org currentOrg = Session.getSession().getCurrentOrg();
		for (Doc doc:jeDocuments){
			DocType docType = doc.getType();
			if (isSameDocument(mainDoc, doc))
				continue;

			// The five names are compared without case. A document must also pass the canBeSended
			// and organization checks before setCheckedStateForMainDoc is called.
			if ((docType.getSystemName().equalsIgnoreCase("MNS_DOV") ||
						docType.getSystemName().equalsIgnoreCase("MNS_2NDFL") ||
						docType.getSystemName().equalsIgnoreCase("MNS_DECLARATION") ||
						docType.getSystemName().equalsIgnoreCase("MNS_ZAPR") ||
						docType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")
							) 
						&& docType.canBeSended() && currentOrg.equals(doc.getOrg())){
						setCheckedStateForMainDoc(doc, mnsDocProp);	
			}
		}
	}

}
