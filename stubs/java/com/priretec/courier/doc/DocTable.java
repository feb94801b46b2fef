// Stand-in for the host platform's document table: rows of values by column name, kept in memory and saved with the document.
package com.priretec.courier.doc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

public class DocTable implements IDocTable {

	private final String name;
	private final List<String> columns;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	public DocTable(String name, List<String> columns) {
		this.name = name;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public List<String> getColumns() {
		return columns;
	}

	public int getRowCount() {
		return rows.size();
	}

	public ITableRow getRow(final int row) {
		final Map<String, Object> values = rows.get(row);
		return new ITableRow() {
			public Object getValue(String column) {
				return values.get(column);
			}

			@Override
			public String toString() {
				return values.toString();
			}
		};
	}

	public Iterator<ITableRow> getRows() {
		List<ITableRow> list = new ArrayList<ITableRow>();
		for (int i = 0; i < rows.size(); i++)
			list.add(getRow(i));
		return list.iterator();
	}

	public void addRow() {
		rows.add(new HashMap<String, Object>());
	}

	public void addRowsTo(int row) {
		while (rows.size() <= row)
			addRow();
	}

	public void removeRow(int row) {
		rows.remove(row);
	}

	public Object getValue(int row, String column) {
		return rows.get(row).get(column);
	}

	public void setValue(Object value, int row, String column) {
		if (!columns.contains(column))
			throw new IllegalArgumentException("В таблице " + name + " нет колонки " + column);
		rows.get(row).put(column, value);
	}

	@Override
	public String toString() {
		return name + rows;
	}
}
