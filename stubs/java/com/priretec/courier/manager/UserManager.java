// Stand-in for the host platform's users (table UserInfo).
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.priretec.courier.doc.User;
import com.priretec.util.DBMS;

public class UserManager {

	private final DBMS db;

	public UserManager(DBMS db) {
		this.db = db;
	}

	/**
	 * Пользователь по идентификатору; null, если его нет.
	 */
	public User getUser(int id) {
		return find("ID=?", id);
	}

	public User getUserBySystemName(String loginName) {
		return find("LoginName=?", loginName);
	}

	private User find(String condition, Object value) {
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(
				"SELECT ID, LoginName, Name, IsLocked FROM UserInfo WHERE IsDeleted=0 AND " + condition)) {
			st.setObject(1, value);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? new User(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getBoolean(4)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения пользователя", e);
		} finally {
			db.releaseConnection();
		}
	}
}
