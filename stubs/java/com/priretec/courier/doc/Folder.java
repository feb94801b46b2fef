// Stand-in for the host platform's document folder (table Folder) of a local organisation.
package com.priretec.courier.doc;

import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.basic.IFolder;

public class Folder implements IFolder {

	private final int dbid;
	private final LocalOrg org;
	private final FolderType type;
	private String name;
	private final List<IFolder> subFolders = new ArrayList<IFolder>();

	public Folder(int dbid, LocalOrg org, FolderType type, String name) {
		this.dbid = dbid;
		this.org = org;
		this.type = type;
		this.name = name;
	}

	public int getDBID() {
		return dbid;
	}

	public LocalOrg getOrg() {
		return org;
	}

	public FolderType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IFolder> getSubFolders() {
		return subFolders;
	}

	/**
	 * Подпапка данного типа (ищется во всем дереве), null если ее нет.
	 */
	public Folder getSubFolder(FolderType folderType) {
		for (IFolder f : subFolders) {
			Folder folder = (Folder) f;
			if (folder.type != null && folderType != null
					&& folder.type.getSystemName().equals(folderType.getSystemName()))
				return folder;
			Folder found = folder.getSubFolder(folderType);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Подпапка с таким именем (ищется во всем дереве), null если ее нет.
	 */
	public Folder getSubFolder(String folderName) {
		for (IFolder f : subFolders) {
			Folder folder = (Folder) f;
			if (folder.name.equals(folderName))
				return folder;
			Folder found = folder.getSubFolder(folderName);
			if (found != null)
				return found;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Folder && ((Folder) o).dbid == dbid;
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
