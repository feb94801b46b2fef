// Stand-in for the host platform's access lists: who may use an organisation, a sign key, a recipient list or a network access.
package com.priretec.util;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class AccessManager {

	/**
	 * Имя списка доступа -> таблица, столбец владельца списка, столбец объектов списка.
	 * "LocalOrg": свои организации пользователя; "SignKey": ключи подписи пользователя;
	 * "RecipientList": абонентские группы списка получателей; "NetworkAccess": абонентские
	 * группы способа связи.
	 */
	private static final Map<String, String[]> TABLES = Map.of(
			"LocalOrg", new String[] { "LocalOrgAccess", "UserInfo", "LocalOrg" },
			"SignKey", new String[] { "SignRight", "UserInfo", "SignKey" },
			"RecipientList", new String[] { "RecipientListAbonents", "RecipientList", "AbonentGroup" },
			"NetworkAccess", new String[] { "NetworkAccessAbonents", "NetworkAccess", "AbonentGroup" });

	/**
	 * Заменяет список доступа владельца owner (пользователя, списка получателей, способа связи)
	 * объектами objects; у владельца и объектов есть getDBID().
	 */
	public static void setAccess(DBMS db, String name, Object owner, List<?> objects) throws SQLException {
		String[] table = TABLES.get(name);
		if (table == null)
			throw new IllegalArgumentException("Неизвестный список доступа: " + name);
		int ownerID = dbid(owner);
		db.openTransaction();
		try {
			try (PreparedStatement st = db.prepareStatement("DELETE FROM " + table[0] + " WHERE " + table[1] + "=?")) {
				st.setInt(1, ownerID);
				st.executeUpdate();
			}
			try (PreparedStatement st = db.prepareStatement(
					"INSERT INTO " + table[0] + " (" + table[1] + ", " + table[2] + ") VALUES (?,?)")) {
				for (Object o : objects) {
					st.setInt(1, ownerID);
					st.setInt(2, dbid(o));
					st.executeUpdate();
				}
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	private static int dbid(Object o) {
		try {
			return (Integer) o.getClass().getMethod("getDBID").invoke(o);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalArgumentException("У объекта " + o + " нет идентификатора", e);
		}
	}
}
