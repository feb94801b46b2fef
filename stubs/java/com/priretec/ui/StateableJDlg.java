// Stand-in for the host platform's dialog that keeps its place: only the members the module calls.
package com.priretec.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Properties;

import javax.swing.JDialog;

/**
 * A JDialog whose bounds are saved to, and restored from, a state holder (Properties) under a key
 * that the caller names: "<part>.bounds" = "x,y,width,height".
 */
public class StateableJDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	public StateableJDlg() {
		super();
	}

	public StateableJDlg(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public StateableJDlg(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public StateableJDlg(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public StateableJDlg(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public StateableJDlg(Window owner, String title, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
	}

	public void saveState(Properties prop, String part) {
		Rectangle r = getBounds();
		prop.setProperty(part + ".bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
	}

	/**
	 * Sets the bounds saved under part; leaves them as they are when nothing was saved.
	 */
	public void restoreState(Properties prop, String part) {
		String value = prop.getProperty(part + ".bounds");
		if (value == null) {
			return;
		}
		String[] v = value.split(",");
		setBounds(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
				Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
	}
}
