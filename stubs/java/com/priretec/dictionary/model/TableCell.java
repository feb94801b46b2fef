// Stand-in for the host platform's dictionary cell: only the members the module calls.
package com.priretec.dictionary.model;

/**
 * One value of a dictionary record, or of a search condition, for one column.
 */
public class TableCell {
	private final TableColumn column;
	private final Object value;

	public TableCell(TableColumn column, Object value) {
		this.column = column;
		this.value = value;
	}

	public TableColumn getColumn() {
		return column;
	}

	/** The value as read (Integer or String), or as given; null when the column holds none. */
	public Object getValue() {
		return value;
	}

	/** The value as text; an empty string for null. */
	public String getValueAsString() {
		return value == null ? "" : value.toString();
	}

	@Override
	public String toString() {
		return column + "=" + value;
	}
}
