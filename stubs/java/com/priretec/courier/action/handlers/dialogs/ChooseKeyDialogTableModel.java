// Stand-in for the host platform's table model of the key choice dialog: key rows that the user selects but does not edit.
package com.priretec.courier.action.handlers.dialogs;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class ChooseKeyDialogTableModel extends DefaultTableModel {

	public ChooseKeyDialogTableModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}

	/**
	 * Ячейки только для чтения: двойной щелчок выбирает строку, а не начинает правку.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
