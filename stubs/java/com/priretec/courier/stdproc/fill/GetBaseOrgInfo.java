// Stand-in for the host platform's fill procedure of an organisation's base settings: only the table helper that the module calls.
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.table.IDocTable;

public class GetBaseOrgInfo {

	/**
	 * Удаляет все строки таблицы документа.
	 */
	public void clearTable(IDocTable table) {
		for (int row = table.getRowCount() - 1; row >= 0; row--)
			table.removeRow(row);
	}
}
