// Stand-in for the host platform's document content: fields, tables, attachments and links of one document.
package com.priretec.courier.doc;

import java.util.List;

import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;

public class DocContent {

	private final Doc doc;
	private final DocFieldContent fields;
	private final DocTableContent tables;
	private final DocAttachContent attaches;
	private final LinkContent links;

	public DocContent(Doc doc) {
		this.doc = doc;
		fields = new DocFieldContent(doc.getType());
		tables = new DocTableContent(doc);
		attaches = new DocAttachContent(doc);
		links = new LinkContent(doc);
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

	public List<DocAttach> getAttachList() {
		return attaches.getList();
	}

	public LinkContent getLinks() {
		return links;
	}

	public List<Link> getLinkList() {
		return links.getLinks();
	}
}
