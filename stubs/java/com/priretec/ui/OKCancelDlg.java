// Stand-in for the host platform's modal OK/Cancel dialog: only the members the module calls.
package com.priretec.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;

/**
 * A modal dialog whose subclass lays out its own content and takes its OK and Cancel buttons from
 * createOKButton and createCancelButton. getReturnStatus is RET_OK (1) after OK, RET_CANCEL (0) after
 * Cancel or when the window is closed otherwise.
 */
public class OKCancelDlg extends StateableJDlg {
	private static final long serialVersionUID = 1L;

	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;

	private int returnStatus = RET_CANCEL;

	public OKCancelDlg(Frame parent, String title) {
		super(parent, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public OKCancelDlg(Dialog parent, String title) {
		super(parent, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public OKCancelDlg(Window parent, String title) {
		super(parent, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	protected JButton createOKButton() {
		JButton button = new JButton("OK");
		button.addActionListener(e -> close(RET_OK));
		return button;
	}

	protected JButton createCancelButton() {
		JButton button = new JButton("Отмена");
		button.addActionListener(e -> close(RET_CANCEL));
		return button;
	}

	private void close(int status) {
		returnStatus = status;
		dispose();
	}
}
