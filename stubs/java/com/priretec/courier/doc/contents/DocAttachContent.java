// Stand-in for the host platform's list of a document's attachments.
package com.priretec.courier.doc.contents;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;

public class DocAttachContent implements Iterable<DocAttach> {

	private final Doc doc;
	private final List<DocAttach> attaches = new ArrayList<DocAttach>();
	private final List<DocAttach> removed = new ArrayList<DocAttach>();

	public DocAttachContent(Doc doc) {
		this.doc = doc;
	}

	public void addAttach(DocAttach attach) {
		attaches.add(attach);
	}

	public DocAttach getAttach(int index) {
		return attaches.get(index);
	}

	public void removeAttach(DocAttach attach) {
		if (attaches.remove(attach) && attach.getDBID() != 0)
			removed.add(attach);
	}

	public int size() {
		return attaches.size();
	}

	public Iterator<DocAttach> iterator() {
		return attaches.iterator();
	}

	public List<DocAttach> getList() {
		return attaches;
	}

	/**
	 * Удаленные вложения, которые еще есть в базе данных.
	 */
	public List<DocAttach> getRemoved() {
		return removed;
	}

	/**
	 * Сохраняет вложения документа.
	 */
	public void save() throws SQLException {
		DocumentFactory.getInstance().saveAttaches(doc);
	}
}
