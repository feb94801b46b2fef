// Stand-in for the host platform's model of a document table in the editor: a Swing table model over the document's table.
package com.priretec.courier.view.docview.comp.models;

import javax.swing.table.AbstractTableModel;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

/**
 * Строки и колонки - те же, что у таблицы документа; имя колонки - ее идентификатор в JTable.
 * Изменения ячеек пишутся прямо в таблицу документа.
 */
public class DocTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final IDocTable table;

	public DocTableModel(IDocTable table) {
		this.table = table;
	}

	public ITableRow getRow(int row) {
		return table.getRow(row);
	}

	public int getRowCount() {
		return table.getRowCount();
	}

	public int getColumnCount() {
		return table.getColumns().size();
	}

	@Override
	public String getColumnName(int column) {
		return table.getColumns().get(column);
	}

	public Object getValueAt(int row, int column) {
		return table.getValue(row, getColumnName(column));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		table.setValue(value, row, getColumnName(column));
		fireTableCellUpdated(row, column);
	}
}
