// Stand-in for the host platform's extended document attributes: one row per document in the module's table ExtendedDocAttributes.
package com.priretec.courier.doc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

public class DocAttributesManager {

	private static final DocAttributesManager INSTANCE = new DocAttributesManager();

	public static DocAttributesManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Записывает атрибуты документа (имя колонки - значение), создавая его строку при необходимости.
	 */
	public void setParameters(int docId, Map<String, Object> params) throws SQLException {
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try {
			boolean exists;
			try (PreparedStatement st = db.prepareStatement("SELECT DocID FROM ExtendedDocAttributes WHERE DocID=?")) {
				st.setInt(1, docId);
				try (ResultSet rs = st.executeQuery()) {
					exists = rs.next();
				}
			}
			if (!exists)
				try (PreparedStatement st = db.prepareStatement("INSERT INTO ExtendedDocAttributes (DocID) VALUES (?)")) {
					st.setInt(1, docId);
					st.executeUpdate();
				}
			List<String> columns = new ArrayList<String>(params.keySet());
			if (columns.isEmpty())
				return;
			StringBuilder sql = new StringBuilder("UPDATE ExtendedDocAttributes SET ");
			for (int i = 0; i < columns.size(); i++)
				sql.append(i == 0 ? "" : ", ").append(column(db, columns.get(i))).append("=?");
			try (PreparedStatement st = db.prepareStatement(sql.append(" WHERE DocID=?").toString())) {
				for (int i = 0; i < columns.size(); i++)
					st.setObject(i + 1, params.get(columns.get(i)));
				st.setInt(columns.size() + 1, docId);
				st.executeUpdate();
			}
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Значение атрибута документа; null, если строки или колонки нет.
	 */
	public Object getAttribute(int docId, String name) {
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(
				"SELECT " + column(db, name) + " FROM ExtendedDocAttributes WHERE DocID=?")) {
			st.setInt(1, docId);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		} catch (SQLException e) {
			return null;
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Имя колонки таблицы ExtendedDocAttributes; неизвестное имя отклоняется.
	 */
	private static String column(DBMS db, String name) throws SQLException {
		try (ResultSet rs = db.getConnection().getMetaData().getColumns(null, null, "EXTENDEDDOCATTRIBUTES", null)) {
			while (rs.next())
				if (rs.getString("COLUMN_NAME").equalsIgnoreCase(name))
					return rs.getString("COLUMN_NAME");
		}
		throw new SQLException("В таблице ExtendedDocAttributes нет колонки " + name);
	}
}
