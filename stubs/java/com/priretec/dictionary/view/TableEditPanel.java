// Stand-in for the host platform's panel over one dictionary: its rows in a table, a search line, and (in an editing window) row editing.
package com.priretec.dictionary.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.table.StateableJTable;
import com.priretec.util.DBMS;

/**
 * The rows of a dictionary that match the filter row (exact values). A panel that follows another
 * one in a select path shows only the rows whose relation column holds the key of the row chosen
 * in the panel before it, and is disabled while that panel has no chosen row. The search line
 * hides the rows that do not contain its text. In an editing panel a changed cell is written at
 * once.
 */
public class TableEditPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Table table;
	private final Relation relation;
	private final TableEditPanel previous;
	private List<TableRecord> rows = Collections.emptyList();
	private final RowsModel model = new RowsModel();
	private final StateableJTable grid = new StateableJTable();
	private final TableRowSorter<RowsModel> sorter = new TableRowSorter<RowsModel>(model);
	private final JTextField search = new JTextField(20);
	private TableRecord filterRow;
	private Extraction extraction;
	private boolean editable;

	public TableEditPanel(Table table, Relation relation, TableEditPanel previous) {
		super(new BorderLayout());
		if (previous != null && relation == null) {
			throw new IllegalArgumentException("Нет связи справочника " + table.getName() + " с " + previous.table.getName());
		}
		this.table = table;
		this.relation = relation;
		this.previous = previous;
		this.filterRow = new TableRecord(table.getColumns());
		setName(table.getDisplayName());
		grid.setModel(model);
		grid.setRowSorter(sorter);
		grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		search.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				applySearch();
			}

			public void removeUpdate(DocumentEvent e) {
				applySearch();
			}

			public void changedUpdate(DocumentEvent e) {
				applySearch();
			}
		});
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(new JLabel(Messages.getString("TableEditPanel.search")));
		searchPanel.add(search);
		add(searchPanel, BorderLayout.NORTH);
		add(new JScrollPane(grid), BorderLayout.CENTER);
		if (previous != null) {
			previous.addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting()) {
					reload();
				}
			});
		}
	}

	public Table getTable() {
		return table;
	}

	/** The relation to the previous panel's dictionary; null for a first panel. */
	public Relation getRelation() {
		return relation;
	}

	public TableRecord getFilterRow() {
		return filterRow;
	}

	public void setFilterRow(TableRecord filterRow) throws Exception {
		this.filterRow = filterRow;
		updateData();
	}

	/** Puts the values named by column into the filter row and reads the rows again. */
	public void setDefaultSearchValues(Map searchValues) {
		for (Object entry : searchValues.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
			TableColumn column = table.getColumnByName(String.valueOf(e.getKey()));
			if (column != null) {
				filterRow.updateCell(new TableCell(column, e.getValue()));
			}
		}
		reload();
	}

	/** Reads the rows again. */
	public void updateData() throws Exception {
		List<TableCell> cells = new ArrayList<TableCell>();
		for (int i = 0; i < filterRow.getCellCount(); i++) {
			TableCell cell = filterRow.getCellAt(i);
			if (cell.getColumn() != null && !cell.getValueAsString().isEmpty()) {
				cells.add(cell);
			}
		}
		if (previous != null) {
			TableRecord parent = previous.getSelectedRow();
			if (parent == null) {
				showRows(Collections.<TableRecord>emptyList());
				setEnabled(false);
				return;
			}
			cells.add(new TableCell(relation.getColumn(),
					parent.getCell(previous.table.getKeyColumn().getSystemColumnName()).getValue()));
		}
		if (extraction != null) {
			extraction.close();
		}
		extraction = ExtractionFactory.getInstance().extract(table, new ExtractCondition(cells, true));
		extraction.reload();
		List<TableRecord> result = new ArrayList<TableRecord>();
		for (int i = 0; i < extraction.getRowCount(); i++) {
			result.add(extraction.getRowAt(i));
		}
		showRows(result);
		setEnabled(true);
	}

	/** Writes a cell still being edited and ends the panel's extraction; the rows shown stay. */
	public void closeData() {
		if (grid.isEditing()) {
			grid.getCellEditor().stopCellEditing();
		}
		if (extraction != null) {
			extraction.close();
			extraction = null;
		}
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		grid.getSelectionModel().addListSelectionListener(listener);
	}

	/** One row at a time (false) or several (true, the default). */
	public void setMultipleSelection(boolean multiple) {
		grid.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
	}

	/** When exactly one row is shown, chooses it and returns true. */
	public boolean selectSingleChoice() {
		if (grid.getRowCount() != 1) {
			return false;
		}
		grid.setRowSelectionInterval(0, 0);
		return true;
	}

	public boolean hasSelection() {
		return grid.getSelectedRowCount() > 0;
	}

	public int getSelectedRowCount() {
		return grid.getSelectedRowCount();
	}

	/** The first chosen row; null when none is chosen. */
	public TableRecord getSelectedRow() {
		int row = grid.getSelectedRow();
		return row < 0 ? null : rows.get(grid.convertRowIndexToModel(row));
	}

	public Iterator<TableRecord> getSelectedRows() {
		List<TableRecord> selected = new ArrayList<TableRecord>();
		for (int row : grid.getSelectedRows()) {
			selected.add(rows.get(grid.convertRowIndexToModel(row)));
		}
		return selected.iterator();
	}

	public void saveState(Properties prop, String part) {
		grid.saveState(prop, part + "." + table.getName());
	}

	public void restoreState(Properties prop, String part) {
		grid.restoreState(prop, part + "." + table.getName());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		grid.setEnabled(enabled);
		search.setEnabled(enabled);
	}

	/** Lets the dictionary's own columns, except the key, be changed in place. */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Adds an empty row (values of the filter row preset), shows and chooses it. */
	public void addNewRow() throws Exception {
		TableRecord record = new TableRecord(table.getInsertColumns());
		filterRow.fillRecord(record);
		write(mutator -> mutator.addRow(record));
		updateData();
		Object key = record.getCell(table.getKeyColumn().getSystemColumnName()).getValue();
		for (int i = 0; i < rows.size(); i++) {
			if (key.equals(rows.get(i).getCell(table.getKeyColumn().getSystemColumnName()).getValue())) {
				int row = grid.convertRowIndexToView(i);
				if (row >= 0) {
					grid.setRowSelectionInterval(row, row);
					grid.scrollRectToVisible(grid.getCellRect(row, 0, true));
				}
			}
		}
	}

	/** Deletes the chosen rows. */
	public void deleteSelectedRows() throws Exception {
		TableColumn key = table.getKeyColumn();
		List<Object> keys = new ArrayList<Object>();
		for (Iterator<TableRecord> i = getSelectedRows(); i.hasNext();) {
			keys.add(i.next().getCell(key.getSystemColumnName()).getValue());
		}
		write(mutator -> {
			for (Object value : keys) {
				mutator.deleteRecord(new ExtractCondition(Collections.singletonList(new TableCell(key, value)), true));
			}
		});
		updateData();
	}

	private interface Write {
		void run(SQLDataMutator mutator) throws SQLException;
	}

	private void write(Write write) throws SQLException {
		DBMS db = table.openConnection();
		try {
			SQLDataMutator mutator = new SQLDataMutator(table, db, table.getColumns(), table.getInsertColumns());
			try {
				write.run(mutator);
			} finally {
				mutator.close();
			}
		} finally {
			table.closeConnection(db);
		}
	}

	private void showRows(List<TableRecord> records) {
		rows = records;
		model.fireTableDataChanged();
	}

	private void reload() {
		try {
			updateData();
		} catch (Exception ex) {
			MsgBox.showErrorMessage(UITools.getComponentOwner(this), "Ошибка при чтении справочника " + table.getDisplayName(), ex);
		}
	}

	private void applySearch() {
		String text = search.getText().trim();
		sorter.setRowFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?iu)" + Pattern.quote(text)));
	}

	private class RowsModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return table.getColumns().size();
		}

		@Override
		public String getColumnName(int column) {
			return table.getColumns().get(column).getCaption();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return table.getColumns().get(column).isInt() ? Integer.class : String.class;
		}

		public Object getValueAt(int row, int column) {
			TableCell cell = rows.get(row).getCell(table.getColumns().get(column).getSystemColumnName());
			return cell == null ? null : cell.getValue();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			TableColumn c = table.getColumns().get(column);
			return editable && c.getRelation() == null && c != table.getKeyColumn();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			TableColumn c = table.getColumns().get(column);
			TableRecord record = new TableRecord(rows.get(row), false);
			try {
				Object stored = c.toValue(value);
				record.updateCell(new TableCell(c, stored instanceof String && ((String) stored).isEmpty() ? null : stored));
				final int index = row;
				write(mutator -> mutator.updateRowAt(index, record));
				rows.set(row, record);
				fireTableRowsUpdated(row, row);
			} catch (Exception ex) {
				MsgBox.showErrorMessage(UITools.getComponentOwner(TableEditPanel.this), Messages.getString("TableEditPanel.saveError"), ex);
			}
		}
	}
}
