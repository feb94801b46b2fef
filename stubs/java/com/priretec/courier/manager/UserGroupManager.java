// Stand-in for the host platform's user groups (table UserGroup).
package com.priretec.courier.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.doc.UserGroup;
import com.priretec.util.DBMS;

public class UserGroupManager {

	private final DBMS db;

	public UserGroupManager(DBMS db) {
		this.db = db;
	}

	public List<UserGroup> getUserGroupList() throws SQLException {
		List<UserGroup> groups = new ArrayList<UserGroup>();
		for (Object[] row : DBRows.select(db, "SELECT ID, Name FROM UserGroup ORDER BY ID"))
			groups.add(new UserGroup(DBRows.intValue(row[0]), (String) row[1]));
		return groups;
	}

	/**
	 * Группа пользователей с таким именем; null, если ее нет.
	 */
	public UserGroup getUserGroupByName(String name) throws SQLException {
		for (UserGroup group : getUserGroupList())
			if (group.getName().equals(name))
				return group;
		return null;
	}

	/**
	 * Группа по идентификатору; null, если ее нет (или id = 0).
	 */
	UserGroup getUserGroup(int id) throws SQLException {
		for (UserGroup group : getUserGroupList())
			if (group.getDBID() == id)
				return group;
		return null;
	}
}
