// Stand-in for the host platform's sign level (table SignLevel): the role in which a key signs.
package com.priretec.courier.doc.sign;

public class SignLevel {

	private final int dbid;
	private final String name;

	public SignLevel(int dbid, String name) {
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
		return o instanceof SignLevel && ((SignLevel) o).name.equalsIgnoreCase(name);
	}

	@Override
	public int hashCode() {
		return name.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
