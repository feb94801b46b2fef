// Stand-in for the host platform's manager of the document editor windows.
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.action.IActionAccess;

public interface IFrameManager {

	/**
	 * Открытое окно редактора документа; null, если документ не открыт.
	 */
	DocEditController findFrameForDoc(IActionAccess acc, Doc doc);

	/**
	 * Новое окно редактора документа (еще не показанное).
	 */
	DocEditController createDocEditFrameController(IActionAccess acc, Doc doc) throws Exception;
}
