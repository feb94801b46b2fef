/*
 * Finds the destination folder for this move the first time it is asked for and caches it in
 * moveTo: the current organization's root subfolder whose folder type has the system name "Draft".
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;

public class MoveToWorkMNS extends MoveToDelayedMNS {
	
	private Folder moveTo;
	
	public Folder getFolderTo() throws Exception {
		if(moveTo == null){
			FolderType draft = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft");
			moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(draft);
		}
		return moveTo;
	}

}
