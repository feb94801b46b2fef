// Stand-in for the host platform's link between two dictionaries: a column of one that holds the key of a row of the other.
package com.priretec.dictionary.model;

/**
 * A named reference from a dictionary (its column) to the key of another dictionary (the target),
 * for example POA.PL_ID to JUR_PERSON.ID under the name POI_PL.
 */
public class Relation {
	private final String name;
	private final String caption;
	private final Table table;
	private final TableColumn column;
	private final Table target;

	Relation(String name, String caption, Table table, TableColumn column, Table target) {
		this.name = name;
		this.caption = caption == null || caption.isEmpty() ? name : caption;
		this.table = table;
		this.column = column;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	/** The dictionary that holds the referencing column. */
	public Table getTable() {
		return table;
	}

	/** The referencing column. */
	public TableColumn getColumn() {
		return column;
	}

	/** The dictionary whose key the column holds. */
	public Table getTarget() {
		return target;
	}

	@Override
	public String toString() {
		return table + "." + name;
	}
}
