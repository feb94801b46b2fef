// Stand-in for the host platform's root folder of a local organisation.
package com.priretec.courier.doc;

public class RootFolder extends Folder {

	public RootFolder(int dbid, LocalOrg org, String name) {
		super(dbid, org, null, name);
	}
}
