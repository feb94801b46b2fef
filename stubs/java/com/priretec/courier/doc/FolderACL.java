// Stand-in for the host platform's folder access list of a user group (table FolderACL): the access level of the group to each folder.
package com.priretec.courier.doc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.util.DBMS;

public class FolderACL {

	private final List<AccessControl> controls = new ArrayList<AccessControl>();

	/**
	 * Список доступа группы, прочитанный из базы данных (пустой, если записей нет).
	 */
	public static FolderACL getFolderACL(DBMS db, UserGroup group) throws SQLException {
		FolderACL acl = new FolderACL();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("SELECT Folder, AccessLevel FROM FolderACL WHERE UserGroup=? ORDER BY Folder")) {
			st.setInt(1, group.getDBID());
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					AccessControl ac = new AccessControl(rs.getInt(1));
					ac.setAccessLevel(rs.getInt(2));
					acl.controls.add(ac);
				}
			}
		} finally {
			db.releaseConnection();
		}
		return acl;
	}

	/**
	 * Доступ к папке; null, если для нее записи нет.
	 */
	public AccessControl getAccessControl(Folder folder) {
		for (AccessControl ac : controls)
			if (ac.folderID == folder.getDBID())
				return ac;
		return null;
	}

	/**
	 * Добавляет доступ к папке (заменяет прежний доступ к ней).
	 */
	public void addAccessControl(AccessControl ac) {
		controls.remove(getAccessControl(ac.folderID));
		controls.add(ac);
	}

	private AccessControl getAccessControl(int folderID) {
		for (AccessControl ac : controls)
			if (ac.folderID == folderID)
				return ac;
		return null;
	}

	/**
	 * Записывает список доступа группы вместо прежнего.
	 */
	public void save(DBMS db, UserGroup group) throws SQLException {
		db.lockConnection();
		try {
			try (PreparedStatement st = db.prepareStatement("DELETE FROM FolderACL WHERE UserGroup=?")) {
				st.setInt(1, group.getDBID());
				st.executeUpdate();
			}
			try (PreparedStatement st = db.prepareStatement("INSERT INTO FolderACL (UserGroup, Folder, AccessLevel) VALUES (?,?,?)")) {
				for (AccessControl ac : controls) {
					st.setInt(1, group.getDBID());
					st.setInt(2, ac.folderID);
					st.setInt(3, ac.accessLevel);
					st.executeUpdate();
				}
			}
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Доступ группы к папке: 0 - нет доступа, 1 - просмотр, 2 - полный доступ.
	 */
	public static class AccessControl {

		private final int folderID;
		private int accessLevel;

		public AccessControl(Folder folder) {
			this(folder.getDBID());
		}

		private AccessControl(int folderID) {
			this.folderID = folderID;
		}

		public void setAccessLevel(int accessLevel) {
			this.accessLevel = accessLevel;
		}
	}
}
