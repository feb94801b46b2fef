/*
 * Answer format for a withdrawn application, built on MNSFileFormatApplicationBase190R, whose
 * createAnswerDoc it inherits and feeds through its three label overrides. setMainDocState acts
 * only when the property carries a main-doc state and the incoming document already has links. It
 * then advances the state of each sendable MNS_DOV or MNS_ZVLRPOK document of the current
 * organisation found in docList.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatApplicationAbondon190R extends MNSFileFormatApplicationBase190R {

	public MNSFileFormatApplicationAbondon190R() {
		super();
	}
	
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "\u0417\u0430\u044f\u0432\u043b\u0435\u043d\u0438\u0435"; //$NON-NLS-1$
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "\u0418\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041e\u0431\u041e\u0442\u0437\u044b\u0432\u0435\u0417\u0430\u044f\u0432\u043b\u0435\u043d\u0438\u0435\u0420\u0424\u041d\u041f"; //$NON-NLS-1$
	}
	
	@Override
	protected String getDocumentType() {
		return "\u0438\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041e\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438"; //$NON-NLS-1$
	}
	
	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
		
		if( prop.getMainDocState() == null || prop.getMainDocState() == 0 ) return;


	    LinkContent linkContent = doc.getContent().getLinks();

		// The link count only gates the pass; the loop walks docList, not these links.
		if( linkContent.size() == 0 ) {
			return;
		}
		
		Org currentOrg = Session.getSession().getCurrentOrg();

		for( Doc linkDoc : docList ){

			// исключаем документ сам на себя
			if( isSameDocument(doc, linkDoc) ) continue;

			// Установка статуса основного документа
			DocType linkDocType = linkDoc.getType();

			if( !(linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") || linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")) ) continue;
				if( !linkDocType.canBeSended() ) continue;
			if( !currentOrg.equals(linkDoc.getOrg()) ) continue;
			// Example: for docList holding the incoming document, an MNS_DOV of the current
			// organisation and an MNS_DOC, only the MNS_DOV reaches this call.
			setCheckedStateForMainDoc(linkDoc, prop);
		}
	}
}
