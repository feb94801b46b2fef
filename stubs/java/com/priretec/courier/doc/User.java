// Stand-in for the host platform's user (table UserInfo).
package com.priretec.courier.doc;

public class User {

	private int dbid;
	private String loginName;
	private String name;
	private boolean locked;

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

	public String getLoginName() {
		return loginName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Пользователь заблокирован.
	 */
	public boolean isLocked() {
		return locked;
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
