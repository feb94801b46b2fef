// Stand-in for the host platform's dictionary (a table of the database declared in the module configuration): only the members the module calls.
package com.priretec.dictionary.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priretec.util.DBMS;

/**
 * A dictionary: its name, caption, SQL table and key column, its own columns, and through each
 * relation the own columns of the related dictionary ("RELATION.COLUMN"). With history on, every
 * row that a data mutator inserts, updates or deletes is recorded in the host table DictHistory.
 */
public class Table {
	private final String name;
	private final String caption;
	private final String sqlTable;
	private final String keyName;
	private final boolean keyGenerated;
	private final List<TableColumn> ownColumns = new ArrayList<TableColumn>();
	private final List<TableColumn> columns = new ArrayList<TableColumn>();
	private final List<Relation> relations = new ArrayList<Relation>();
	private boolean history;

	Table(String name, String caption, String sqlTable, String keyName, boolean keyGenerated, boolean history) {
		this.name = name;
		this.caption = caption == null || caption.isEmpty() ? name : caption;
		this.sqlTable = sqlTable == null || sqlTable.isEmpty() ? name : sqlTable;
		this.keyName = keyName;
		this.keyGenerated = keyGenerated;
		this.history = history;
	}

	void addColumn(TableColumn column) {
		ownColumns.add(column);
		columns.add(column);
	}

	/** Adds the relation and, under "RELATION.COLUMN", every own column of its target. */
	void addRelation(Relation relation) {
		relations.add(relation);
		for (TableColumn column : relation.getTarget().ownColumns) {
			columns.add(new TableColumn(relation.getName() + "." + column.getSystemColumnName(), column.getColumnName(),
					relation.getCaption() + ": " + column.getCaption(), column.isInt() ? TableColumn.TYPE_INT
							: TableColumn.TYPE_STRING, relation));
		}
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return caption;
	}

	/** The SQL table. */
	public String getTableName() {
		return sqlTable;
	}

	/** All columns: the own ones, then those reached through the relations. */
	public List<TableColumn> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/** The own columns, the ones a new row is written with. */
	public List<TableColumn> getInsertColumns() {
		return Collections.unmodifiableList(ownColumns);
	}

	/** The column with that system name, ignoring case; null when there is none. */
	public TableColumn getColumnByName(String columnName) {
		if (columnName == null) {
			return null;
		}
		for (TableColumn column : columns) {
			if (column.getSystemColumnName().equalsIgnoreCase(columnName)) {
				return column;
			}
		}
		return null;
	}

	public TableColumn getKeyColumn() {
		return getColumnByName(keyName);
	}

	/** True when the database generates the key of a new row (an identity column). */
	public boolean isKeyGenerated() {
		return keyGenerated;
	}

	public List<Relation> getRelations() {
		return Collections.unmodifiableList(relations);
	}

	/** The relation with that name, ignoring case; null when there is none. */
	public Relation getRelation(String relationName) {
		for (Relation relation : relations) {
			if (relation.getName().equalsIgnoreCase(relationName)) {
				return relation;
			}
		}
		return null;
	}

	/** The dictionary that the named relation leads to. */
	public Table getRelatedTable(String relationName) {
		Relation relation = getRelation(relationName);
		if (relation == null) {
			throw new EUnknownTableName(name + "." + relationName);
		}
		return relation.getTarget();
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	/**
	 * The host database, held for this thread until closeConnection (the lock is reentrant, so a
	 * transaction may be opened inside).
	 */
	public DBMS openConnection() throws SQLException {
		DBMS db = DBMS.getSystemDBMS();
		if (db == null) {
			throw new SQLException("База данных не открыта");
		}
		db.lockConnection();
		try {
			db.openConnection();
		} catch (SQLException e) {
			db.releaseConnection();
			throw e;
		}
		return db;
	}

	/** Releases the hold that openConnection took. */
	public void closeConnection(DBMS db) {
		db.releaseConnection();
	}

	@Override
	public String toString() {
		return name;
	}
}
