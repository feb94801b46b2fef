// Stand-in for the host platform's dictionary record: only the members the module calls.
package com.priretec.dictionary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a dictionary, a row to write, or a filter: cells looked up by the system name of their
 * column, ignoring case.
 */
public class TableRecord {
	private final List<TableCell> cells = new ArrayList<TableCell>();

	public TableRecord() {
	}

	/** One empty cell per column. */
	public TableRecord(List<TableColumn> columns) {
		for (TableColumn column : columns) {
			cells.add(new TableCell(column, null));
		}
	}

	/**
	 * A record with the same columns as source; with empty true the cells hold no values,
	 * otherwise they hold source's values.
	 */
	public TableRecord(TableRecord source, boolean empty) {
		for (TableCell cell : source.cells) {
			cells.add(new TableCell(cell.getColumn(), empty ? null : cell.getValue()));
		}
	}

	public void addCell(TableCell cell) {
		cells.add(cell);
	}

	/** The cell of the column with that system name; null when the record has none. */
	public TableCell getCell(String name) {
		int index = indexOf(name);
		return index < 0 ? null : cells.get(index);
	}

	public TableCell getCellAt(int index) {
		return cells.get(index);
	}

	public int getCellCount() {
		return cells.size();
	}

	/** True when no cell holds a non-empty value. */
	public boolean isEmpty() {
		for (TableCell cell : cells) {
			if (!cell.getValueAsString().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Replaces the cell of the same column, or adds the cell when the record has none. */
	public void updateCell(TableCell cell) {
		int index = cell.getColumn() == null ? -1 : indexOf(cell.getColumn().getSystemColumnName());
		if (index < 0) {
			cells.add(cell);
		} else {
			cells.set(index, cell);
		}
	}

	/**
	 * Copies this record's non-empty values into target, for the columns target has.
	 */
	public void fillRecord(TableRecord target) {
		for (TableCell cell : cells) {
			if (cell.getColumn() == null || cell.getValueAsString().isEmpty()) {
				continue;
			}
			TableCell old = target.getCell(cell.getColumn().getSystemColumnName());
			if (old != null) {
				target.updateCell(new TableCell(old.getColumn(), cell.getValue()));
			}
		}
	}

	private int indexOf(String name) {
		for (int i = 0; i < cells.size(); i++) {
			TableColumn column = cells.get(i).getColumn();
			if (column != null && column.getSystemColumnName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return cells.toString();
	}
}
