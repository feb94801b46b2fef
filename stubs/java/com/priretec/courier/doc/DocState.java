// Stand-in for the host platform's document state (the module configuration declares the states).
package com.priretec.courier.doc;

public class DocState {

	private final int dbid;
	private final String name;
	private final boolean sealed;

	public DocState(int dbid, String name, boolean sealed) {
		this.dbid = dbid;
		this.name = name;
		this.sealed = sealed;
	}

	public int getDBID() {
		return dbid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Документ в этом состоянии нельзя менять (отправлен, принят и т.п.).
	 */
	public boolean isSealed() {
		return sealed;
	}

	@Override
	public String toString() {
		return dbid + " " + name;
	}
}
