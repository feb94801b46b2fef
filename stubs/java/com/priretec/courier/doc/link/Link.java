// Stand-in for the host platform's link between two documents (table DocLink); seen from the linked document it is a feedback link.
package com.priretec.courier.doc.link;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;

public class Link {

	private int dbid;
	private final Doc doc;
	private Doc linkDoc;
	private final int linkDocId;
	private final String name;
	private final String caption;
	private final boolean feedback;
	private boolean delete;

	/**
	 * Новая связь документа doc с документом linkDoc.
	 */
	public Link(Doc doc, Doc linkDoc, String name, String caption) {
		this(0, doc, linkDoc, linkDoc.getDBID(), name, caption, false);
	}

	public Link(int dbid, Doc doc, Doc linkDoc, int linkDocId, String name, String caption, boolean feedback) {
		this.dbid = dbid;
		this.doc = doc;
		this.linkDoc = linkDoc;
		this.linkDocId = linkDocId;
		this.name = name;
		this.caption = caption;
		this.feedback = feedback;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public Doc getDoc() {
		return doc;
	}

	/**
	 * Связанный документ; читается из базы данных при первом обращении.
	 */
	public Doc getLinkDoc() {
		if (linkDoc == null)
			linkDoc = DocumentFactory.getInstance().getDocument(linkDocId);
		return linkDoc;
	}

	public DocType getLinkDocType() {
		return getLinkDoc().getType();
	}

	public boolean isPresentLinkDoc() {
		return getLinkDoc() != null;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Связь видна со стороны связанного документа (создана другим документом).
	 */
	public boolean isFeedback() {
		return feedback;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}
}
