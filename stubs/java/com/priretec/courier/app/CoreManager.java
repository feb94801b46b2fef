// Stand-in for the host platform's core manager: the database and the managers of one session.
package com.priretec.courier.app;

import com.priretec.courier.manager.DocDestinationManager;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.manager.LinkManager;
import com.priretec.courier.manager.OrgManager;
import com.priretec.courier.manager.StateManager;
import com.priretec.courier.manager.UserManager;
import com.priretec.util.DBMS;

public class CoreManager {

	private final DBMS db;
	private final DocTypeManager docTypeManager = new DocTypeManager();
	private final StateManager stateManager;
	private final FolderManager folderManager;
	private final OrgManager orgManager;
	private final UserManager userManager;
	private final LinkManager linkManager;
	private final DocDestinationManager docDestinationManager;

	public CoreManager(DBMS db) {
		this.db = db;
		stateManager = new StateManager(db);
		folderManager = new FolderManager(db);
		orgManager = new OrgManager(db, folderManager);
		userManager = new UserManager(db);
		linkManager = new LinkManager(db);
		docDestinationManager = new DocDestinationManager(db);
	}

	public DBMS getDBMS() {
		return db;
	}

	public DocTypeManager getDocTypeManager() {
		return docTypeManager;
	}

	public StateManager getStateManager() {
		return stateManager;
	}

	public FolderManager getFolderManager() {
		return folderManager;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public LinkManager getLinkManager() {
		return linkManager;
	}

	public DocDestinationManager getDocDestinationManager() {
		return docDestinationManager;
	}
}
