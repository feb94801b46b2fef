// Stand-in for the host platform's own organisation (abonent) with its folder tree.
package com.priretec.courier.doc;

import com.priretec.courier.app.Session;

public class LocalOrg extends Org {

	/**
	 * Системное имя типа папки, в которую по умолчанию попадают новые документы.
	 */
	public static final String DEFAULT_FOLDER_TYPE = "Draft";

	private RootFolder rootFolder;
	private Folder defaultFolder;
	private Folder trashFolder;
	private boolean toAllOrgsAccess = true;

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

	/**
	 * Папка для новых документов: назначенная или, если не назначена, папка типа "Draft".
	 */
	public Folder getDefaultFolder() {
		if (defaultFolder != null || rootFolder == null)
			return defaultFolder;
		return rootFolder.getSubFolder(Session.getCoreManager().getFolderManager()
				.getFolderTypeBySystemName(DEFAULT_FOLDER_TYPE));
	}

	public void setDefaultFolder(Folder defaultFolder) {
		this.defaultFolder = defaultFolder;
	}

	/**
	 * Папка удаленных документов; null, если не назначена.
	 */
	public Folder getTrashFolder() {
		return trashFolder;
	}

	public void setTrashFolder(Folder trashFolder) {
		this.trashFolder = trashFolder;
	}

	/**
	 * true - организации доступны все корреспонденты; false - только корреспонденты ее
	 * абонентских групп.
	 */
	public boolean isToAllOrgsAccess() {
		return toAllOrgsAccess;
	}

	public void setToAllOrgsAccess(boolean toAllOrgsAccess) {
		this.toAllOrgsAccess = toAllOrgsAccess;
	}
}
