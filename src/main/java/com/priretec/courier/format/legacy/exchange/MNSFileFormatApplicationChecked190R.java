/*
 * Answer format for an application processing result. It inherits createAnswerDoc from
 * MNSFileFormatApplicationBase190R and supplies its own exchange, transaction and document-type
 * labels. Its setMainDocState advances, through setCheckedStateForMainDoc, each sendable MNS_DOV
 * or MNS_ZVLRPOK document of the current organisation found in docList, skipping the incoming
 * document itself.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;

import java.util.List;

public class MNSFileFormatApplicationChecked190R extends MNSFileFormatApplicationBase190R {

	public MNSFileFormatApplicationChecked190R() {
		super();
	}
	
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "\u0417\u0430\u044f\u0432\u043b\u0435\u043d\u0438\u0435"; //$NON-NLS-1$
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "\u0418\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0438\u0420\u0424\u041d\u041f"; //$NON-NLS-1$
	}
	
	@Override
	protected String getDocumentType() {
		return "\u0438\u0437\u0432\u0435\u0449\u0435\u043d\u0438\u0435\u041e\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0438"; //$NON-NLS-1$
	}
	
	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
		
		// Nothing happens when the property has no main-doc state (null or zero).
		if( prop.getMainDocState() == null || prop.getMainDocState() == 0 ) return;

		// Проверка наличия документов, связанных с основным
	    LinkContent linkContent = doc.getContent().getLinks();

		// Without any links on the incoming document the pass is skipped entirely.
		if( linkContent.size() == 0 ) {
			return;
		}
		
		Org currentOrg = Session.getSession().getCurrentOrg();

		// Candidates come from docList; the links above are only counted, never walked.
		for( Doc linkDoc : docList ){

			// исключаем документ сам на себя
			if( isSameDocument(doc, linkDoc) ) continue;

			// Установка статуса основного документа
			DocType linkDocType = linkDoc.getType();

			// Any type other than MNS_DOV or MNS_ZVLRPOK is skipped, as are documents that cannot
			// be sent or belong to another organisation.
			if( !(linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") || linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK")) ) continue;
				if( !linkDocType.canBeSended() ) continue;
			if( !currentOrg.equals(linkDoc.getOrg()) ) continue;
			setCheckedStateForMainDoc(linkDoc, prop);
		}
	}
}
