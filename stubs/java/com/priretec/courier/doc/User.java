// Stand-in for the host platform's user (table UserInfo).
package com.priretec.courier.doc;

import java.util.Date;

public class User {

	private int dbid;
	private String loginName;
	private String name;
	private boolean locked;
	private boolean admin;
	private UserGroup userGroup;
	private String markant;
	private String passwordHash;
	private int passwordLength;
	private int dayLimit;
	private Date expirePasswordDay;

	public User() {
	}

	public User(int dbid, String loginName, String name, boolean locked) {
		this.dbid = dbid;
		this.loginName = loginName;
		this.name = name;
		this.locked = locked;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * Системное имя пользователя - его имя входа.
	 */
	public String getSystemName() {
		return loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Пользователь заблокирован.
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Администратор программы.
	 */
	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	/**
	 * Группа пользователя; null, если не назначена.
	 */
	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public String getMarkant() {
		return markant;
	}

	public void setMarkant(String markant) {
		this.markant = markant;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public int getPasswordLength() {
		return passwordLength;
	}

	public void setPasswordLength(int passwordLength) {
		this.passwordLength = passwordLength;
	}

	/**
	 * Срок действия пароля в днях.
	 */
	public int getDayLimit() {
		return dayLimit;
	}

	public void setDayLimit(int dayLimit) {
		this.dayLimit = dayLimit;
	}

	/**
	 * День, когда истекает пароль.
	 */
	public Date getExpirePasswordDay() {
		return expirePasswordDay;
	}

	public void setExpirePasswordDay(Date expirePasswordDay) {
		this.expirePasswordDay = expirePasswordDay;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && ((User) o).dbid == dbid;
	}

	@Override
	public int hashCode() {
		return dbid;
	}

	@Override
	public String toString() {
		return loginName;
	}
}
