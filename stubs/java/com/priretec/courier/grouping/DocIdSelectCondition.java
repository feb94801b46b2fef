// Stand-in for the host platform's document selection condition "document ID equals".
package com.priretec.courier.grouping;

public class DocIdSelectCondition {

	private final int docId;

	public DocIdSelectCondition(int docId) {
		this.docId = docId;
	}

	public int getDocId() {
		return docId;
	}

	/**
	 * Условие на таблицу Doc с одним параметром.
	 */
	public String getSQLCondition() {
		return "Doc.ID=?";
	}

	public Object getValue() {
		return docId;
	}
}
