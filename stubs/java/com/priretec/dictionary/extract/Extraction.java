// Stand-in for the host platform's set of dictionary rows that match a condition: only the members the module calls.
package com.priretec.dictionary.extract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

/**
 * The rows of a dictionary that match a condition, in key order, each with every column of the
 * dictionary (its own and those reached through its relations). reload reads them; close drops
 * them and ends the extraction.
 */
public class Extraction {
	private final Table table;
	private final ExtractCondition condition;
	private List<TableRecord> rows = Collections.emptyList();
	private boolean closed;

	Extraction(Table table, ExtractCondition condition) {
		this.table = table;
		this.condition = condition;
	}

	public void reload() throws SQLException {
		if (closed) {
			throw new IllegalStateException("Выборка из справочника " + table.getName() + " закрыта");
		}
		List<Object> args = new ArrayList<Object>();
		String sql = Sql.select(table, table.getColumns()) + Sql.where(table, condition, args) + " ORDER BY "
				+ Sql.expression(table, table.getKeyColumn());
		List<TableRecord> result = new ArrayList<TableRecord>();
		DBMS db = table.openConnection();
		try (PreparedStatement statement = db.prepareStatement(sql)) {
			Sql.bind(statement, args);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					result.add(Sql.read(table.getColumns(), rs));
				}
			}
		} finally {
			table.closeConnection(db);
		}
		rows = result;
	}

	public int getRowCount() {
		return rows.size();
	}

	public TableRecord getRowAt(int index) {
		return rows.get(index);
	}

	public void close() {
		rows = Collections.emptyList();
		closed = true;
	}
}
