// Stand-in for the host platform's access of an action to the documents selected in a folder view.
package com.priretec.courier.action.multiaction;

import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.action.IActionAccess;

public interface IMultiDocActionAccess extends IActionAccess {

	List<Doc> getSelectedDocs();
}
