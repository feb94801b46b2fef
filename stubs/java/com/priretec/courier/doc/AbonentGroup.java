// Stand-in for the host platform's abonent group (table AbonentGroup): a named group of correspondents (table AbonentGroupOrgs).
package com.priretec.courier.doc;

public class AbonentGroup {

	private int dbid;
	private String name;

	public AbonentGroup(String name) {
		this.name = name;
	}

	public AbonentGroup(int dbid, String name) {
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
		return o instanceof AbonentGroup && (o == this || dbid != 0 && ((AbonentGroup) o).dbid == dbid);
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
