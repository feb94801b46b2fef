/*
 * Validates a document with the check group registered for its type. On failure it shows the check
 * summary, or the exception text, in a scrollable warning dialog with a single OK button.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.CheckGroupManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.UITools;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

public class CheckMNSDoc extends AbstractEditProc{

	public CheckMNSDoc() {
		// The no-argument constructor uses a fixed default title; the other constructor lets
		// configuration supply one.
		super("Проверки");
	}

	public CheckMNSDoc(String title) {
		super(title);
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
	}

	public void invoke(IEditActionAccess acc, DocContent docContent, String fieldName) {
		ProcessResult result;
		try {
			// Any exception here, including one raised when no group is found for the type, is
			// caught and shown as text rather than propagated. A successful result shows nothing.
			result = CheckGroupManager.getInstance().getCheckGroup(docContent.getType()).checkDoc(docContent);
			if (!result.isSuccess()) {
				showErrorMesage(result.getResume());
			}
		} catch (Exception ex) {
			showErrorMesage(ex.toString());
		}
	}

	public void showErrorMesage(String errorMesage) {
		Object[] options = {"ОК"};
	    // The text area is wrapped in a 400x200 scroll pane so a long check report cannot stretch
	    // the dialog beyond the screen.
	    JScrollPane scrollPane = new JScrollPane(new JTextArea(errorMesage));
	    scrollPane.setPreferredSize(new Dimension(400, 200));
		JOptionPane.showOptionDialog(UITools.getActiveWindow(),
			scrollPane, "Внимание",
			JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
			null, options, options[0]);			
	}
}
