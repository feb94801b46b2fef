// Stand-in for the host platform's collector of the results of a process, with a dialog that lists them.
package com.priretec.courier.action.multiaction;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

public class ProcessResultCollector implements IProcessListener {

	private final String title;
	private final List<ProcessResult> results = new ArrayList<ProcessResult>();

	public ProcessResultCollector(String title) {
		this.title = title;
	}

	@Override
	public void registerTaskError(ProcessResult result) {
		results.add(result);
	}

	@Override
	public void registerTaskError(String message, Exception ex) {
		results.add(new ProcessResult(null, ex == null ? message : message + ": " + ex.getMessage()));
	}

	/**
	 * Результаты с ошибками, в порядке поступления.
	 */
	public List<ProcessResult> getFailedResults() {
		List<ProcessResult> failed = new ArrayList<ProcessResult>();
		for (ProcessResult r : results)
			if (!r.isSuccess())
				failed.add(r);
		return failed;
	}

	/**
	 * Модальное окно со списком результатов: документ и текст результата.
	 */
	public void showResults(IActionAccess acc) {
		StringBuilder text = new StringBuilder();
		for (ProcessResult r : results)
			text.append(r.getDoc() == null ? "" : r.getDoc() + ": ").append(r.getResume()).append('\n');
		final StateableJDlg dlg = new StateableJDlg(UITools.getComponentOwner(acc.getParentComponent()), title, true);
		dlg.restoreState(acc.getStateHolder(), "ProcessResultCollector");
		JTextArea area = new JTextArea(text.toString(), 15, 60);
		area.setEditable(false);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dlg.setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(ok);
		dlg.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(dlg.getOwner());
		dlg.setVisible(true);
		dlg.saveState(acc.getStateHolder(), "ProcessResultCollector");
		dlg.dispose();
	}
}
