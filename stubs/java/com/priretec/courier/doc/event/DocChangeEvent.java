// Stand-in for the host platform's event "a document changed" (its windows redraw the document).
package com.priretec.courier.doc.event;

import java.util.EventObject;

import com.priretec.courier.doc.Doc;

public class DocChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DocChangeEvent(Doc doc) {
		super(doc);
	}

	public Doc getDoc() {
		return (Doc) getSource();
	}
}
