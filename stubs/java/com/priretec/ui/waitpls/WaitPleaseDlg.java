// Stand-in for the host platform's "please wait" dialog: only the members the module calls.
package com.priretec.ui.waitpls;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * A modal dialog with a message and a running bar, shown while a SwingWorker works in the
 * background; it closes when the worker is done.
 */
public class WaitPleaseDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	public WaitPleaseDlg(Window owner, String title, String message) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
		panel.add(new JLabel(message), BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Starts the worker and shows the dialog until the worker is done. Returns when the worker is
	 * done; its result or failure is the worker's own (get()).
	 */
	public void runWork(final SwingWorker<?, ?> worker) throws InterruptedException, InvocationTargetException {
		// Both the listener and the show run on the event thread, so the dialog is either not
		// shown at all (worker already done) or shown and then closed by the DONE event.
		worker.addPropertyChangeListener(e -> {
			if ("state".equals(e.getPropertyName()) && e.getNewValue() == SwingWorker.StateValue.DONE) {
				dispose();
			}
		});
		worker.execute();
		Runnable show = () -> {
			if (!worker.isDone()) {
				setVisible(true);
			}
		};
		if (EventQueue.isDispatchThread()) {
			show.run();
		} else {
			EventQueue.invokeAndWait(show);
		}
	}
}
