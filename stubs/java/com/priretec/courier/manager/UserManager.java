// Stand-in for the host platform's users (table UserInfo).
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.doc.User;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.EDBException;

public class UserManager {

	private static final String SELECT = "SELECT ID, LoginName, Name, IsLocked, UserGroup, IsAdmin, Markant, PasswordHash, "
			+ "PasswordLength, DayLimit, ExpirePasswordDay FROM UserInfo WHERE ";

	private final DBMS db;
	private final UserGroupManager userGroupManager;

	public UserManager(DBMS db) {
		this.db = db;
		userGroupManager = new UserGroupManager(db);
	}

	/**
	 * Пользователь по идентификатору; null, если его нет.
	 */
	public User getUser(int id) {
		List<User> users = find("IsDeleted=0 AND ID=?", id);
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * Пользователь по имени входа; EDBObjectNotFound, если его нет.
	 */
	public User getUserBySystemName(String loginName) throws EDBObjectNotFound {
		List<User> users = find("IsDeleted=0 AND LoginName=?", loginName);
		if (users.isEmpty())
			throw new EDBObjectNotFound("Нет пользователя " + loginName);
		return users.get(0);
	}

	/**
	 * Пользователи программы (без удаленных).
	 */
	public List<User> getUserList() throws EDBException {
		return find("IsDeleted=0 AND ?=1", 1);
	}

	/**
	 * Все пользователи, и удаленные тоже.
	 */
	public List<User> getUserListWithDeleted() {
		return find("?=1", 1);
	}

	/**
	 * Записывает пользователя; новый получает идентификатор.
	 */
	public void save(User user) throws SQLException {
		Object[] values = { user.getLoginName(), user.getUserGroup() == null ? null : user.getUserGroup().getDBID(),
				user.getName(), user.isAdmin(), user.isLocked(), user.getMarkant(), user.getPasswordHash(),
				user.getPasswordLength(), user.getDayLimit(),
				user.getExpirePasswordDay() == null ? null : new java.sql.Date(user.getExpirePasswordDay().getTime()) };
		String columns = "LoginName, UserGroup, Name, IsAdmin, IsLocked, Markant, PasswordHash, PasswordLength, DayLimit, "
				+ "ExpirePasswordDay";
		if (user.getDBID() == 0)
			user.setDBID(DBRows.insert(db, "INSERT INTO UserInfo (" + columns + ") VALUES (?,?,?,?,?,?,?,?,?,?)", values));
		else {
			Object[] args = new Object[values.length + 1];
			System.arraycopy(values, 0, args, 0, values.length);
			args[values.length] = user.getDBID();
			DBRows.update(db, "UPDATE UserInfo SET " + columns.replace(",", "=?,") + "=? WHERE ID=?", args);
		}
	}

	private List<User> find(String condition, Object value) {
		List<User> users = new ArrayList<User>();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(SELECT + condition + " ORDER BY ID")) {
			st.setObject(1, value);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					User user = new User(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getBoolean(4));
					user.setUserGroup(userGroupManager.getUserGroup(rs.getInt(5)));
					user.setAdmin(rs.getBoolean(6));
					user.setMarkant(rs.getString(7));
					user.setPasswordHash(rs.getString(8));
					user.setPasswordLength(rs.getInt(9));
					user.setDayLimit(rs.getInt(10));
					user.setExpirePasswordDay(rs.getDate(11));
					users.add(user);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения пользователей", e);
		} finally {
			db.releaseConnection();
		}
		return users;
	}
}
