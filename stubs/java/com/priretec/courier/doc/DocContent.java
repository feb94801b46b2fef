// Stand-in for the host platform's document content: fields, tables, attachments and links of one document.
package com.priretec.courier.doc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.CheckGroupManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.ProcessResult;

public class DocContent {

	private final Doc doc;
	private final DocFieldContent fields;
	private final DocTableContent tables;
	private final DocAttachContent attaches;
	private final LinkContent links;
	private final com.priretec.courier.doc.contents.DocSignContent signs;

	public DocContent(Doc doc) {
		this.doc = doc;
		fields = new DocFieldContent(doc.getType());
		tables = new DocTableContent(doc);
		attaches = new DocAttachContent(doc);
		links = new LinkContent(doc);
		signs = new com.priretec.courier.doc.contents.DocSignContent(doc);
	}

	public Doc getOwnedDoc() {
		return doc;
	}

	public DocType getType() {
		return doc.getType();
	}

	public DocField getField(String name) {
		return fields.getField(name);
	}

	public DocFieldContent getFields() {
		return fields;
	}

	public IDocTable getTable(String name) {
		return tables.getTable(name);
	}

	public DocTableContent getTables() {
		return tables;
	}

	public DocAttachContent getAttaches() {
		return attaches;
	}

	/**
	 * Копия списка вложений: вложения можно удалять, обходя список.
	 */
	public List<DocAttach> getAttachList() {
		return new ArrayList<DocAttach>(attaches.getList());
	}

	/**
	 * Подписи документа.
	 */
	public com.priretec.courier.doc.contents.DocSignContent getSigns() {
		return signs;
	}

	public LinkContent getLinks() {
		return links;
	}

	public List<Link> getLinkList() {
		return links.getLinks();
	}

	public void addAttach(DocAttach attach) {
		attaches.addAttach(attach);
	}

	/**
	 * Переносит в это содержимое поля, таблицы, вложения и связи другого содержимого того же типа.
	 */
	public void assign(DocContent other) {
		if (other == this)
			return;
		for (DocField field : other.fields)
			fields.getField(field.getName()).setValue(field.getValue());
		for (Iterator<String> names = other.tables.elementNames(); names.hasNext();) {
			String name = names.next();
			IDocTable from = other.getTable(name);
			IDocTable to = getTable(name);
			while (to.getRowCount() > 0)
				to.removeRow(0);
			for (int row = 0; row < from.getRowCount(); row++) {
				to.addRow();
				for (String column : from.getColumns())
					if (from.getValue(row, column) != null)
						to.setValue(from.getValue(row, column), row, column);
			}
		}
		for (DocAttach attach : new ArrayList<DocAttach>(attaches.getList()))
			if (!other.attaches.getList().contains(attach))
				attaches.removeAttach(attach);
		for (DocAttach attach : other.attaches)
			if (!attaches.getList().contains(attach))
				attaches.addAttach(attach);
		for (Link link : other.links)
			if (!links.getLinks().contains(link))
				links.addLink(link);
	}

	/**
	 * Сохраняет документ; check = сначала выполнить проверки его типа.
	 */
	public void save(boolean check) throws ECheckFailed, ESaveFailure {
		if (check) {
			ProcessResult result = CheckGroupManager.getInstance().getCheckGroup(getType()).checkDoc(this);
			if (!result.isSuccess())
				throw new ECheckFailed(result.getResume());
		}
		DocumentFactory.getInstance().saveDocument(doc);
	}
}
