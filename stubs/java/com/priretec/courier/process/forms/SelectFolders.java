// Stand-in for the host platform's dialog that offers a list of folders to choose from.
package com.priretec.courier.process.forms;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.priretec.ui.StateableJDlg;

/**
 * Список папок (имена) с кнопками OK и "Отмена"; isOk() - выбор подтвержден кнопкой OK.
 */
public class SelectFolders extends StateableJDlg {

	private static final long serialVersionUID = 1L;

	public final List list = new List(10);
	private boolean ok;

	public SelectFolders(Window owner, boolean modal) {
		super(owner, "", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> close(true));
		JButton cancelButton = new JButton("Отмена");
		cancelButton.addActionListener(e -> close(false));
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(list, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(300, 250);
		setLocationRelativeTo(owner);
	}

	public boolean isOk() {
		return ok;
	}

	private void close(boolean ok) {
		this.ok = ok;
		dispose();
	}
}
