// Stand-in for the host platform's ID counters of tables (table Counters: Name, LastID).
package com.priretec.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBCounterFactory {

	private static final DBCounterFactory instance = new DBCounterFactory();

	public static DBCounterFactory getInstance() {
		return instance;
	}

	/**
	 * Следующий идентификатор строки таблицы table: LastID счетчика + 1, записывается в счетчик.
	 * Счетчика нет - он заводится от наибольшего ключа таблицы (ее первой колонки; 0 для пустой).
	 */
	public int getNextValue(DBMS db, String table) throws SQLException {
		db.lockConnection();
		try {
			Integer last = null;
			try (PreparedStatement st = db.prepareStatement("SELECT LastID FROM Counters WHERE Name=?")) {
				st.setString(1, table);
				try (ResultSet rs = st.executeQuery()) {
					if (rs.next())
						last = rs.getInt(1);
				}
			}
			if (last == null) {
				String key;
				try (PreparedStatement st = db.prepareStatement("SELECT * FROM " + table + " WHERE 1=0")) {
					key = st.getMetaData().getColumnName(1);
				}
				try (PreparedStatement st = db.prepareStatement("SELECT MAX(" + key + ") FROM " + table);
						ResultSet rs = st.executeQuery()) {
					last = rs.next() ? rs.getInt(1) : 0;
				}
				try (PreparedStatement st = db.prepareStatement("INSERT INTO Counters (Name, LastID) VALUES (?,?)")) {
					st.setString(1, table);
					st.setInt(2, last);
					st.executeUpdate();
				}
			}
			try (PreparedStatement st = db.prepareStatement("UPDATE Counters SET LastID=? WHERE Name=?")) {
				st.setInt(1, last + 1);
				st.setString(2, table);
				st.executeUpdate();
			}
			return last + 1;
		} finally {
			db.releaseConnection();
		}
	}
}
