// Stand-in for the host platform's recipient list (table RecipientList): the abonent groups a document goes to by default.
package com.priretec.courier.doc;

public class RecipientList {

	private int dbid;
	private String name;

	public RecipientList(String name) {
		this.name = name;
	}

	public RecipientList(int dbid, String name) {
		this.dbid = dbid;
		this.name = name;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RecipientList && (o == this || dbid != 0 && ((RecipientList) o).dbid == dbid);
	}

	@Override
	public int hashCode() {
		return dbid;
	}

	@Override
	public String toString() {
		return name;
	}
}
