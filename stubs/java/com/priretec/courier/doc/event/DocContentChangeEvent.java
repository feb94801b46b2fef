// Stand-in for the host platform's event "a document's content changed" (fields, attachments, links).
package com.priretec.courier.doc.event;

import java.util.EventObject;

import com.priretec.courier.doc.DocContent;

public class DocContentChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** Что изменилось (код части содержимого, например 5 - вложения). */
	private final int part;
	private final boolean saved;

	public DocContentChangeEvent(DocContent content, int part, boolean saved) {
		super(content);
		this.part = part;
		this.saved = saved;
	}

	public DocContent getContent() {
		return (DocContent) getSource();
	}

	public int getPart() {
		return part;
	}

	public boolean isSaved() {
		return saved;
	}
}
