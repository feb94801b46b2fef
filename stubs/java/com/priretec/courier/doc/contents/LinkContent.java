// Stand-in for the host platform's list of a document's links.
package com.priretec.courier.doc.contents;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;

public class LinkContent implements Iterable<Link> {

	private final Doc doc;
	private final List<Link> links = new ArrayList<Link>();

	public LinkContent(Doc doc) {
		this.doc = doc;
	}

	public void addLink(Link link) {
		links.add(link);
	}

	public Link getLink(int index) {
		return links.get(index);
	}

	public List<Link> getLinks() {
		return links;
	}

	public int size() {
		return links.size();
	}

	public boolean isEmpty() {
		return links.isEmpty();
	}

	public Iterator<Link> iterator() {
		return links.iterator();
	}

	/**
	 * Извещает об изменении связей; заглушке некого извещать, связи пишутся в save.
	 */
	public void fireLinksChanged() {
	}

	public void save() throws SQLException {
		DocumentFactory.getInstance().saveLinks(doc);
	}
}
