// Stand-in for the host platform's access of an action to the document it runs on.
package com.priretec.courier.action.docaction;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.action.IActionAccess;

public interface IDocActionAccess extends IActionAccess {

	Doc getCurrentDoc();
}
