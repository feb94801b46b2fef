// Stand-in for the host platform's search condition over a dictionary: only the members the module calls.
package com.priretec.dictionary.extract;

import java.util.List;

import com.priretec.dictionary.model.TableCell;

/**
 * Rows whose columns match every cell. Exact: the column equals the value (an empty value matches
 * an empty or null column). Not exact: the column's text begins with the value, ignoring case (an
 * empty value matches every row). Cells without a column are left out. The list is read when the
 * search runs, so cells added to it later count.
 */
public class ExtractCondition {
	private final List<TableCell> cells;
	private final boolean exact;

	public ExtractCondition(List<TableCell> cells, boolean exact) {
		this.cells = cells;
		this.exact = exact;
	}

	/** True when no cell with a column holds a non-empty value. */
	public boolean isEmpty() {
		for (TableCell cell : cells) {
			if (cell.getColumn() != null && !cell.getValueAsString().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	List<TableCell> getCells() {
		return cells;
	}

	boolean isExact() {
		return exact;
	}
}
