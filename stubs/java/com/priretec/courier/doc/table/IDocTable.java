// Stand-in for the host platform's document table: rows of values by column name.
package com.priretec.courier.doc.table;

import java.util.Iterator;
import java.util.List;

public interface IDocTable {

	String getName();

	List<String> getColumns();

	int getRowCount();

	ITableRow getRow(int row);

	Iterator<ITableRow> getRows();

	/**
	 * Добавляет пустую строку в конец таблицы.
	 */
	void addRow();

	/**
	 * Добавляет пустые строки, пока в таблице не станет row + 1 строк.
	 */
	void addRowsTo(int row);

	void removeRow(int row);

	Object getValue(int row, String column);

	void setValue(Object value, int row, String column);
}
