// Stand-in for the host platform's message boxes: only the members the module calls, over JOptionPane.
package com.priretec.ui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Modal error messages. The dialog is owned by the active window unless an owner is given. With an
 * exception, its text is shown under the message and its stack trace goes to standard error.
 */
public class MsgBox {
	private static final String ERROR_TITLE = "Ошибка";

	private MsgBox() {
	}

	public static void showErrorMessage(String message) {
		show(UITools.getActiveWindow(), message);
	}

	public static void showErrorMessage(String message, Throwable ex) {
		showErrorMessage(UITools.getActiveWindow(), message, ex);
	}

	public static void showErrorMessage(Window parent, String message, Throwable ex) {
		if (ex == null) {
			show(parent, message);
			return;
		}
		ex.printStackTrace();
		String text = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
		show(parent, message + "\n" + text);
	}

	private static void show(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
	}
}
