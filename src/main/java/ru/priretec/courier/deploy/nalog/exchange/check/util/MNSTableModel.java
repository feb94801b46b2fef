/*
 * Read-only Swing table model that serves cells straight from a row array and a header array; the
 * column count comes from the headers, so each row needs at least that many entries.
 */
package ru.priretec.courier.deploy.nalog.exchange.check.util;

import javax.swing.table.AbstractTableModel;

/**
 * Таблица только для просмотра: строки данных и заголовки колонок.
 */
public class MNSTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Held as passed in, without a copy.
	 */
	private final Object[][] data;
	private final String[] columnNames;

	public MNSTableModel(Object[][] data, String[] columnNames) {
		this.data = data;
		this.columnNames = columnNames;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return data[row][column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Every cell refuses edits, so a JTable opens no cell editor on this model.
		return false;
	}
}
