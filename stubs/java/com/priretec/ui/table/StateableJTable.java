// Stand-in for the host platform's table that keeps its column layout: only the members the module calls.
package com.priretec.ui.table;

import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A JTable whose column order and widths are saved to, and restored from, a state holder
 * (Properties) under "<part>.columns" = "modelIndex:width,..." in view order.
 */
public class StateableJTable extends JTable {
	private static final long serialVersionUID = 1L;

	public void saveState(Properties prop, String part) {
		TableColumnModel columns = getColumnModel();
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			if (i > 0) {
				value.append(',');
			}
			value.append(column.getModelIndex()).append(':').append(column.getWidth());
		}
		prop.setProperty(part + ".columns", value.toString());
	}

	/**
	 * Puts the saved columns back in their order and widths; columns the table does not have now
	 * are skipped.
	 */
	public void restoreState(Properties prop, String part) {
		String value = prop.getProperty(part + ".columns");
		if (value == null || value.isEmpty()) {
			return;
		}
		TableColumnModel columns = getColumnModel();
		int viewIndex = 0;
		for (String entry : value.split(",")) {
			String[] pair = entry.split(":");
			int modelIndex = Integer.parseInt(pair[0].trim());
			int width = Integer.parseInt(pair[1].trim());
			int current = convertColumnIndexToView(modelIndex);
			if (current < 0) {
				continue;
			}
			columns.moveColumn(current, viewIndex);
			columns.getColumn(viewIndex).setPreferredWidth(width);
			viewIndex++;
		}
	}
}
