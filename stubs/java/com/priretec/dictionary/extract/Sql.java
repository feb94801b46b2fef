// Part of the dictionary stand-in: the SQL that reads and writes a dictionary's table.
package com.priretec.dictionary.extract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

/**
 * The dictionary's table is "t"; the table of its i-th relation is joined as "r<i>" on its key.
 */
final class Sql {
	private Sql() {
	}

	static String expression(Table table, TableColumn column) {
		Relation relation = column.getRelation();
		String alias = relation == null ? "t" : "r" + table.getRelations().indexOf(relation);
		return alias + "." + column.getColumnName();
	}

	static String from(Table table) {
		StringBuilder sql = new StringBuilder(" FROM ").append(table.getTableName()).append(" t");
		List<Relation> relations = table.getRelations();
		for (int i = 0; i < relations.size(); i++) {
			Table target = relations.get(i).getTarget();
			sql.append(" LEFT JOIN ").append(target.getTableName()).append(" r").append(i).append(" ON r").append(i)
					.append('.').append(target.getKeyColumn().getColumnName()).append(" = t.")
					.append(relations.get(i).getColumn().getColumnName());
		}
		return sql.toString();
	}

	static String select(Table table, List<TableColumn> columns) {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(expression(table, own(table, columns.get(i))));
		}
		return sql.append(from(table)).toString();
	}

	/** " WHERE ..." for the condition (or ""), its values added to args. */
	static String where(Table table, ExtractCondition condition, List<Object> args) {
		StringBuilder sql = new StringBuilder();
		for (TableCell cell : condition.getCells()) {
			if (cell.getColumn() == null) {
				continue;
			}
			TableColumn column = own(table, cell.getColumn());
			String expression = expression(table, column);
			String text = cell.getValueAsString();
			String test;
			if (condition.isExact() && text.isEmpty()) {
				test = column.isInt() ? expression + " IS NULL" : "(" + expression + " IS NULL OR " + expression + " = '')";
			} else if (condition.isExact()) {
				test = expression + " = ?";
				args.add(column.toValue(cell.getValue()));
			} else if (text.isEmpty()) {
				continue;
			} else {
				test = "UPPER(CAST(" + expression + " AS VARCHAR)) LIKE ? ESCAPE '\\'";
				args.add(text.toUpperCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
			}
			sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(test);
		}
		return sql.toString();
	}

	/** This table's column of the same system name as column (which may come from elsewhere). */
	static TableColumn own(Table table, TableColumn column) {
		TableColumn own = table.getColumnByName(column.getSystemColumnName());
		if (own == null) {
			throw new IllegalArgumentException("В справочнике " + table.getName() + " нет колонки " + column.getSystemColumnName());
		}
		return own;
	}

	static void bind(PreparedStatement statement, List<Object> args) throws SQLException {
		for (int i = 0; i < args.size(); i++) {
			Object arg = args.get(i);
			if (arg == null) {
				statement.setNull(i + 1, Types.VARCHAR);
			} else {
				statement.setObject(i + 1, arg);
			}
		}
	}

	/** The current row of rs, read as select(table, columns) lists the columns. */
	static TableRecord read(List<TableColumn> columns, ResultSet rs) throws SQLException {
		TableRecord record = new TableRecord();
		for (int i = 0; i < columns.size(); i++) {
			TableColumn column = columns.get(i);
			Object value;
			if (column.isInt()) {
				int number = rs.getInt(i + 1);
				value = rs.wasNull() ? null : Integer.valueOf(number);
			} else {
				value = rs.getString(i + 1);
			}
			record.addCell(new TableCell(column, value));
		}
		return record;
	}
}
