/*
 * Shows import error text in a read-only, scrollable text area inside a modal warning dialog
 * placed over the progress indicator's parent component. One dialog asks whether to continue or
 * cancel, and the other only acknowledges the text.
 */
package com.priretec.courier.exchange.util;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowMessage {
	public IProgressIndicator ip;
	public final static int WIDTH = 350; 

    public final static int HEIGHT = 150; 
	
	/**
	 * ip must not be null, because both dialogs call ip.getParentComponent().
	 */
	public ShowMessage(IProgressIndicator ip_) {
		super();
		ip = ip_;
	}
	
	public boolean showYesNo(String error) {
		Object[] options = { "Продолжить", "Отменить" };

		JTextArea jTextArea = new JTextArea(error);
		jTextArea.setEditable(false);

		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		jScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		// Only the first option, index 0, returns true; Cancel or closing the window
		// (CLOSED_OPTION, -1) returns false.
		if (JOptionPane.showOptionDialog(ip.getParentComponent(), 
				jScrollPane, "Ошибки импорта",
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[0]) == 0) {
			return true;
		} else
			return false;
	}
	
	public boolean showYes(String error) {
		Object[] options = { "ОК" };

		JTextArea jTextArea = new JTextArea(error);
		jTextArea.setEditable(false);

		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		jScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		JOptionPane.showOptionDialog(ip.getParentComponent(), 
				jScrollPane, "Ошибки импорта",
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[0]);
		// Always false, whatever the user does, since there is nothing to choose.
		return false;
	}
	
}
