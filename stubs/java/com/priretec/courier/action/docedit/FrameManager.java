// Stand-in for the host platform's manager of the document editor windows: one window per open document.
package com.priretec.courier.action.docedit;

import java.util.HashMap;
import java.util.Map;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.action.IActionAccess;

import ru.priretec.courier.core.DocEditor;

public class FrameManager implements IFrameManager {

	private static final FrameManager INSTANCE = new FrameManager();

	private final Map<Integer, DocEditController> frames = new HashMap<Integer, DocEditController>();

	public static IFrameManager getInstance() {
		return INSTANCE;
	}

	public synchronized DocEditController findFrameForDoc(IActionAccess acc, Doc doc) {
		DocEditController controller = frames.get(doc.getDBID());
		return controller != null && controller.isOpen() ? controller : null;
	}

	public synchronized DocEditController createDocEditFrameController(IActionAccess acc, Doc doc) throws Exception {
		DocEditController controller = new DocEditController(new DocEditor(doc, System.out));
		frames.put(doc.getDBID(), controller);
		return controller;
	}
}
