// Stand-in for the host platform's writer of dictionary rows: only the members the module calls.
package com.priretec.dictionary.extract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.DBMS;

/**
 * Inserts, updates and deletes rows of a dictionary's table on the given connection. Rows are
 * found by the key column. Of the write columns, the dictionary's own ones that the record has a
 * cell for are written; after a write, the read columns of the row are read back into the record.
 * A new row without a key gets the next number of the table's counter (host table Counters, named
 * by the SQL table), or the database's identity value when the key is generated.
 */
public class SQLDataMutator {
	private final Table table;
	private final DBMS db;
	private final List<TableColumn> readColumns;
	private final List<TableColumn> writeColumns;
	private final List<PreparedStatement> statements = new ArrayList<PreparedStatement>();

	public SQLDataMutator(Table table, DBMS db, List<TableColumn> readColumns, List<TableColumn> writeColumns) {
		this.table = table;
		this.db = db;
		this.readColumns = readColumns;
		this.writeColumns = writeColumns;
	}

	public void addRow(TableRecord record) throws SQLException {
		TableColumn key = table.getKeyColumn();
		db.lockConnection();
		try {
			Object keyValue = keyOf(record);
			if (keyValue == null && !table.isKeyGenerated()) {
				keyValue = nextKey();
			}
			List<TableColumn> columns = new ArrayList<TableColumn>();
			List<Object> args = new ArrayList<Object>();
			if (keyValue != null) {
				columns.add(key);
				args.add(keyValue);
			}
			for (TableColumn column : written(record)) {
				columns.add(column);
				args.add(column.toValue(record.getCell(column.getSystemColumnName()).getValue()));
			}
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < columns.size(); i++) {
				names.append(i > 0 ? ", " : "").append(columns.get(i).getColumnName());
				marks.append(i > 0 ? ", " : "").append('?');
			}
			String sql = columns.isEmpty() ? "INSERT INTO " + table.getTableName() + " DEFAULT VALUES"
					: "INSERT INTO " + table.getTableName() + " (" + names + ") VALUES (" + marks + ")";
			PreparedStatement statement = keyValue == null
					? keep(db.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
					: keep(db.prepareStatement(sql));
			Sql.bind(statement, args);
			statement.executeUpdate();
			if (keyValue == null) {
				try (ResultSet rs = statement.getGeneratedKeys()) {
					if (!rs.next()) {
						throw new SQLException("База данных не вернула ключ новой строки " + table.getTableName());
					}
					keyValue = key.toValue(rs.getObject(1));
				}
			}
			record.updateCell(new TableCell(key, keyValue));
			log("INSERT", keyValue);
			readBack(record, keyValue);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Writes the record over the row with the record's key; row is the record's place in the
	 * caller's list and names it in the error when there is no such row.
	 */
	public void updateRowAt(int row, TableRecord record) throws SQLException {
		TableColumn key = table.getKeyColumn();
		Object keyValue = keyOf(record);
		if (keyValue == null) {
			throw new SQLException("Строка " + row + " справочника " + table.getName() + " без значения ключа " + key);
		}
		db.lockConnection();
		try {
			List<TableColumn> columns = written(record);
			if (!columns.isEmpty()) {
				StringBuilder sql = new StringBuilder("UPDATE ").append(table.getTableName()).append(" SET ");
				List<Object> args = new ArrayList<Object>();
				for (int i = 0; i < columns.size(); i++) {
					sql.append(i > 0 ? ", " : "").append(columns.get(i).getColumnName()).append(" = ?");
					args.add(columns.get(i).toValue(record.getCell(columns.get(i).getSystemColumnName()).getValue()));
				}
				sql.append(" WHERE ").append(key.getColumnName()).append(" = ?");
				args.add(keyValue);
				PreparedStatement statement = keep(db.prepareStatement(sql.toString()));
				Sql.bind(statement, args);
				if (statement.executeUpdate() == 0) {
					throw new SQLException("Строка " + row + " справочника " + table.getName() + " с ключом " + keyValue
							+ " не найдена");
				}
				log("UPDATE", keyValue);
			}
			readBack(record, keyValue);
		} finally {
			db.releaseConnection();
		}
	}

	/** Deletes every row that matches the condition (every row, for an empty one). */
	public void deleteRecord(ExtractCondition condition) throws SQLException {
		TableColumn key = table.getKeyColumn();
		db.lockConnection();
		try {
			List<Object> args = new ArrayList<Object>();
			String sql = "SELECT " + Sql.expression(table, key) + Sql.from(table) + Sql.where(table, condition, args);
			List<Object> keys = new ArrayList<Object>();
			PreparedStatement select = keep(db.prepareStatement(sql));
			Sql.bind(select, args);
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					keys.add(key.toValue(rs.getObject(1)));
				}
			}
			PreparedStatement delete = keep(db.prepareStatement("DELETE FROM " + table.getTableName() + " WHERE "
					+ key.getColumnName() + " = ?"));
			for (Object keyValue : keys) {
				delete.setObject(1, keyValue);
				delete.executeUpdate();
				log("DELETE", keyValue);
			}
		} finally {
			db.releaseConnection();
		}
	}

	/** Closes the statements the mutator prepared. */
	public void close() throws SQLException {
		SQLException failure = null;
		for (PreparedStatement statement : statements) {
			try {
				statement.close();
			} catch (SQLException e) {
				failure = e;
			}
		}
		statements.clear();
		if (failure != null) {
			throw failure;
		}
	}

	private Object keyOf(TableRecord record) {
		TableCell cell = record.getCell(table.getKeyColumn().getSystemColumnName());
		return cell == null ? null : table.getKeyColumn().toValue(cell.getValue());
	}

	/** The own, non-key write columns that the record has a cell for. */
	private List<TableColumn> written(TableRecord record) {
		List<TableColumn> columns = new ArrayList<TableColumn>();
		for (TableColumn column : writeColumns) {
			TableColumn own = table.getColumnByName(column.getSystemColumnName());
			if (own != null && own.getRelation() == null && own != table.getKeyColumn() && !columns.contains(own)
					&& record.getCell(own.getSystemColumnName()) != null) {
				columns.add(own);
			}
		}
		return columns;
	}

	/** The next key: one more than both the table's counter and its largest key; the counter is moved on. */
	private Object nextKey() throws SQLException {
		TableColumn key = table.getKeyColumn();
		if (!key.isInt()) {
			throw new SQLException("Новая строка справочника " + table.getName() + " без значения ключа " + key);
		}
		int last = 0;
		PreparedStatement counter = keep(db.prepareStatement("SELECT LastID FROM Counters WHERE UPPER(Name) = UPPER(?)"));
		counter.setString(1, table.getTableName());
		try (ResultSet rs = counter.executeQuery()) {
			if (rs.next()) {
				last = rs.getInt(1);
			}
		}
		PreparedStatement max = keep(db.prepareStatement("SELECT MAX(" + key.getColumnName() + ") FROM " + table.getTableName()));
		try (ResultSet rs = max.executeQuery()) {
			if (rs.next()) {
				last = Math.max(last, rs.getInt(1));
			}
		}
		int next = last + 1;
		PreparedStatement update = keep(db.prepareStatement("UPDATE Counters SET LastID = ? WHERE UPPER(Name) = UPPER(?)"));
		update.setInt(1, next);
		update.setString(2, table.getTableName());
		if (update.executeUpdate() == 0) {
			PreparedStatement insert = keep(db.prepareStatement("INSERT INTO Counters (Name, LastID) VALUES (?, ?)"));
			insert.setString(1, table.getTableName());
			insert.setInt(2, next);
			insert.executeUpdate();
		}
		return next;
	}

	private void readBack(TableRecord record, Object keyValue) throws SQLException {
		if (readColumns.isEmpty()) {
			return;
		}
		List<TableColumn> columns = new ArrayList<TableColumn>();
		for (TableColumn column : readColumns) {
			columns.add(Sql.own(table, column));
		}
		PreparedStatement statement = keep(db.prepareStatement(Sql.select(table, columns) + " WHERE "
				+ Sql.expression(table, table.getKeyColumn()) + " = ?"));
		statement.setObject(1, keyValue);
		try (ResultSet rs = statement.executeQuery()) {
			if (rs.next()) {
				TableRecord stored = Sql.read(columns, rs);
				for (int i = 0; i < stored.getCellCount(); i++) {
					record.updateCell(stored.getCellAt(i));
				}
			}
		}
	}

	private void log(String action, Object keyValue) throws SQLException {
		if (!table.isHistory()) {
			return;
		}
		PreparedStatement statement = keep(db.prepareStatement(
				"INSERT INTO DictHistory (TableName, Action, RowKey, ChangeDate) VALUES (?, ?, ?, CURRENT_TIMESTAMP)"));
		statement.setString(1, table.getTableName());
		statement.setString(2, action);
		statement.setString(3, String.valueOf(keyValue));
		statement.executeUpdate();
	}

	private PreparedStatement keep(PreparedStatement statement) {
		statements.add(statement);
		return statement;
	}
}
