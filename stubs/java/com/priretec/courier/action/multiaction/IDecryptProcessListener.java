// Stand-in for the host platform's listener of the documents that the reading of received packets creates.
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;

public interface IDecryptProcessListener {

	/**
	 * Из файла пакета корреспондента from создан документ своей организации to.
	 */
	void newDocFromFile(Org from, LocalOrg to, String fileName, Doc doc);
}
