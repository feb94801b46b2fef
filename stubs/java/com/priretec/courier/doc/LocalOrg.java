// Stand-in for the host platform's own organisation (abonent) with its folder tree.
package com.priretec.courier.doc;

public class LocalOrg extends Org {

	private RootFolder rootFolder;

	public LocalOrg() {
	}

	public LocalOrg(int dbid, String systemName, String name) {
		super(dbid, systemName, name);
	}

	public RootFolder getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(RootFolder rootFolder) {
		this.rootFolder = rootFolder;
	}
}
