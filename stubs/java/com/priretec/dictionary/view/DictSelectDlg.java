// Stand-in for the host platform's window that chooses one record of a dictionary along a select path: only the members the module calls.
package com.priretec.dictionary.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager.HelpBroker;

/**
 * A modal dialog with one tab per step of the path; each tab lists the rows of its dictionary
 * that belong to the row chosen in the tab before. OK is enabled while a row of the last tab (the
 * target dictionary) is chosen. The window's name is the help id it was given; the stand-in has
 * no help to show.
 */
public class DictSelectDlg extends OKCancelDlg {
	private static final long serialVersionUID = 1L;

	private final JTabbedPane tab = new JTabbedPane();
	private final List<TableEditPanel> panels = new ArrayList<TableEditPanel>();
	private TableEditPanel lastPanel;
	private JButton okButton;

	public DictSelectDlg(Window parent, SelectPath path, String helpID, HelpBroker helpBroker) throws Exception {
		super(parent, Messages.getString("DictSelectDlg.choice"));
		setName(helpID);
		TableEditPanel previous = null;
		for (Iterator<SelectPath.PathStep> i = path.getSteps(); i.hasNext();) {
			SelectPath.PathStep step = i.next();
			TableEditPanel panel = new TableEditPanel(step.getTarget(), step.getNextTargetRef(), previous);
			panel.setMultipleSelection(false);
			panel.addPropertyChangeListener("enabled", e -> {
				int index = tab.indexOfComponent((TableEditPanel) e.getSource());
				if (index >= 0) {
					tab.setEnabledAt(index, (Boolean) e.getNewValue());
				}
			});
			panels.add(panel);
			tab.add(panel);
			panel.updateData();
			previous = panel;
		}
		lastPanel = previous;
		setTitle(getTitle() + ": " + lastPanel.getTable().getDisplayName());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		okButton = createOKButton();
		okButton.setEnabled(false);
		buttons.add(okButton);
		buttons.add(createCancelButton());
		getRootPane().setDefaultButton(okButton);
		lastPanel.addListSelectionListener(e -> okButton.setEnabled(lastPanel.hasSelection()));

		getContentPane().add(tab, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Filters each tab by the filter's record for it (the target record for the last tab), from
	 * the first tab on, up to the first tab without one. With skipSingleChoice, a tab that then
	 * shows a single row has it chosen and the next tab is shown.
	 */
	public void setFilterSelection(Selection filterSelection, boolean skipSingleChoice) throws Exception {
		List<TableRecord> records = new ArrayList<TableRecord>();
		Relation nextRelation = null;
		for (ListIterator<TableEditPanel> i = panels.listIterator(panels.size()); i.hasPrevious();) {
			TableEditPanel panel = i.previous();
			records.add(nextRelation == null ? filterSelection.getTargetRecord()
					: filterSelection.getRecordForRelation(nextRelation));
			nextRelation = panel.getRelation();
		}
		Collections.reverse(records);
		for (int index = 0; index < panels.size(); index++) {
			TableEditPanel panel = panels.get(index);
			TableRecord record = records.get(index);
			if (record == null || record.isEmpty()) {
				break;
			}
			TableRecord filterRow = new TableRecord(panel.getFilterRow(), true);
			record.fillRecord(filterRow);
			panel.setFilterRow(filterRow);
			if (skipSingleChoice && index + 1 < panels.size()) {
				if (!panel.selectSingleChoice()) {
					break;
				}
				tab.setSelectedIndex(index + 1);
			}
		}
	}

	/** True when the last tab is shown and holds exactly one row, which is then chosen. */
	public boolean isCompleteSelection() {
		return tab.getSelectedComponent() == lastPanel && lastPanel.selectSingleChoice();
	}

	/** The chosen row of the last tab as the target record, those of the other tabs as path records. */
	public Selection getSelection() {
		Selection selection = new Selection();
		Relation nextRelation = null;
		for (ListIterator<TableEditPanel> i = panels.listIterator(panels.size()); i.hasPrevious();) {
			TableEditPanel panel = i.previous();
			TableRecord record = panel.getSelectedRow();
			if (record != null) {
				if (nextRelation == null) {
					selection.setTargetRecord(record);
				} else {
					selection.addPathRecord(nextRelation, record);
				}
			}
			nextRelation = panel.getRelation();
		}
		return selection;
	}

	public void closeData() {
		for (TableEditPanel panel : panels) {
			panel.closeData();
		}
	}

	@Override
	public void saveState(Properties prop, String part) {
		for (TableEditPanel panel : panels) {
			panel.saveState(prop, part);
		}
		super.saveState(prop, part);
	}

	@Override
	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		for (TableEditPanel panel : panels) {
			panel.restoreState(prop, part);
		}
	}
}
