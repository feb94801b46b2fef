// Part of the host stand-in: the small JDBC helpers that its organisation, network, exchange and batch managers share.
package com.priretec.courier.manager;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.util.DBMS;

public final class DBRows {

	private DBRows() {
	}

	/**
	 * Строки результата запроса (значения столбцов по порядку).
	 */
	public static List<Object[]> select(DBMS db, String sql, Object... args) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(sql)) {
			bind(st, args);
			try (ResultSet rs = st.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
						if (row[i] instanceof Blob)
							row[i] = ((Blob) row[i]).getBytes(1, (int) ((Blob) row[i]).length());
						else if (row[i] instanceof Clob)
							row[i] = ((Clob) row[i]).getSubString(1, (int) ((Clob) row[i]).length());
					}
					rows.add(row);
				}
			}
		} finally {
			db.releaseConnection();
		}
		return rows;
	}

	/**
	 * Значения первого столбца результата как целые числа.
	 */
	public static List<Integer> selectIds(DBMS db, String sql, Object... args) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object[] row : select(db, sql, args))
			ids.add(((Number) row[0]).intValue());
		return ids;
	}

	/**
	 * Документы с номерами из первого столбца результата запроса, по порядку.
	 */
	public static List<Doc> selectDocs(DBMS db, String sql, Object... args) throws SQLException {
		List<Doc> docs = new ArrayList<Doc>();
		for (int id : selectIds(db, sql, args))
			docs.add(DocumentFactory.getInstance().getDocument(id));
		return docs;
	}

	/**
	 * Номер последнего сохраненного документа (0 - документов нет).
	 */
	public static int lastDocID(DBMS db) throws SQLException {
		return selectIds(db, "SELECT COALESCE(MAX(ID), 0) FROM Doc").get(0);
	}

	public static int update(DBMS db, String sql, Object... args) throws SQLException {
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(sql)) {
			bind(st, args);
			return st.executeUpdate();
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Вставляет строку и возвращает ее новый идентификатор.
	 */
	public static int insert(DBMS db, String sql, Object... args) throws SQLException {
		db.lockConnection();
		try (PreparedStatement st = db.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(st, args);
			st.executeUpdate();
			try (ResultSet rs = st.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		} finally {
			db.releaseConnection();
		}
	}

	public static int intValue(Object value) {
		return value == null ? 0 : ((Number) value).intValue();
	}

	public static boolean boolValue(Object value) {
		return value instanceof Boolean ? (Boolean) value : value != null && ((Number) value).intValue() != 0;
	}

	private static void bind(PreparedStatement st, Object[] args) throws SQLException {
		for (int i = 0; i < args.length; i++)
			st.setObject(i + 1, args[i]);
	}
}
