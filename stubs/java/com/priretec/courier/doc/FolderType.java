// Stand-in for the host platform's folder type (Draft, ToSend, Sent, Income, Archive ...), declared in the module configuration.
package com.priretec.courier.doc;

public class FolderType {

	private final int dbid;
	private final String systemName;
	private final String name;

	public FolderType(int dbid, String systemName, String name) {
		this.dbid = dbid;
		this.systemName = systemName;
		this.name = name;
	}

	public int getDBID() {
		return dbid;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return systemName;
	}
}
