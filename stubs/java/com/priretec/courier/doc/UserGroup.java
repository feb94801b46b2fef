// Stand-in for the host platform's user group (table UserGroup).
package com.priretec.courier.doc;

public class UserGroup {

	private final int dbid;
	private final String name;

	public UserGroup(int dbid, String name) {
		this.dbid = dbid;
		this.name = name;
	}

	public int getDBID() {
		return dbid;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UserGroup && ((UserGroup) o).dbid == dbid;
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
