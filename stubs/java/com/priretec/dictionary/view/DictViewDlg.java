// Stand-in for the host platform's window that shows and edits a dictionary: only the members the module calls.
package com.priretec.dictionary.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.help.HelpManager.HelpBroker;

/**
 * A modal dialog over all rows of a dictionary: a changed cell is written at once, "Добавить"
 * adds an empty row, "Удалить" deletes the chosen rows, "Закрыть" closes. The window's name is the
 * help id it was given; the stand-in has no help to show.
 */
public class DictViewDlg extends StateableJDlg {
	private static final long serialVersionUID = 1L;

	private final TableEditPanel panel;

	public DictViewDlg(Window parent, Table table, String helpID, HelpBroker helpBroker) throws Exception {
		super(parent, table.getDisplayName(), true);
		setName(helpID);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		panel = new TableEditPanel(table, null, null);
		panel.setEditable(true);
		panel.updateData();

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton add = new JButton(Messages.getString("DictViewDlg.add"));
		add.addActionListener(e -> {
			try {
				panel.addNewRow();
			} catch (Exception ex) {
				MsgBox.showErrorMessage(this, Messages.getString("TableEditPanel.saveError"), ex);
			}
		});
		JButton delete = new JButton(Messages.getString("DictViewDlg.delete"));
		delete.setEnabled(false);
		panel.addListSelectionListener(e -> delete.setEnabled(panel.hasSelection()));
		delete.addActionListener(e -> {
			try {
				panel.deleteSelectedRows();
			} catch (Exception ex) {
				MsgBox.showErrorMessage(this, Messages.getString("TableEditPanel.saveError"), ex);
			}
		});
		JButton close = new JButton(Messages.getString("DictViewDlg.close"));
		close.addActionListener(e -> dispose());
		buttons.add(add);
		buttons.add(delete);
		buttons.add(close);

		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public void dispose() {
		if (panel != null) {
			panel.closeData();
		}
		super.dispose();
	}

	@Override
	public void saveState(Properties prop, String part) {
		panel.saveState(prop, part);
		super.saveState(prop, part);
	}

	@Override
	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		panel.restoreState(prop, part);
	}
}
