// Stand-in for the host platform's document states (table DocState: the host's own and those the module configuration declares).
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.priretec.courier.doc.DocState;
import com.priretec.util.DBMS;

public class StateManager {

	private final Map<Integer, DocState> states = new LinkedHashMap<Integer, DocState>();

	public StateManager(DBMS db) {
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("SELECT ID, Name, Sealed FROM DocState ORDER BY ID");
				ResultSet rs = st.executeQuery()) {
			while (rs.next())
				states.put(rs.getInt(1), new DocState(rs.getInt(1), rs.getString(2), rs.getBoolean(3)));
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения состояний документов", e);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Состояние по идентификатору; null, если такого состояния нет (и для 0, "без состояния").
	 */
	public DocState getDocStateByID(int id) {
		return states.get(id);
	}
}
