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

	/**
	 * Путь папки от корня своей организации: "/Исходящие/К отправке"; у корня - "/".
	 * Менеджер папок находит папку по системному имени организации и этому пути.
	 */
	@Override
	public String toString() {
		List<String> path = org == null || org.getRootFolder() == null ? null : pathTo(org.getRootFolder(), this);
		return path == null ? "/" + name : "/" + String.join("/", path);
	}

	private static List<String> pathTo(Folder from, Folder target) {
		if (from.equals(target))
			return new ArrayList<String>();
		for (IFolder f : from.subFolders) {
			List<String> path = pathTo((Folder) f, target);
			if (path != null) {
				path.add(0, f.getName());
				return path;
			}
		}
		return null;
	}
}
