// Stand-in for the host platform's file chooser: only the members the module calls, over JFileChooser.
package com.priretec.ui;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A JFileChooser opened at the given folder (or, for a file, at the folder that holds it).
 * <p>
 * The start's commands that name files (for example {@code import NAME FILE ...}) put them in
 * the queue of answers: the next chooser that is shown takes the first answer as the user's
 * choice (when several may be chosen, its files and those of every answer still queued; else the
 * first; no files = cancel) instead of opening its window. With no answer queued it shows as
 * JFileChooser does.
 */
public class AdvancedFileChooser extends JFileChooser {
	private static final long serialVersionUID = 1L;

	private static final Queue<File[]> answers = new ConcurrentLinkedQueue<File[]>();

	public AdvancedFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	public AdvancedFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	/**
	 * Queues the choice that the next shown chooser makes.
	 */
	public static void addAnswer(File[] files) {
		answers.add(files.clone());
	}

	/**
	 * Drops the answers that no chooser has taken.
	 */
	public static void clearAnswers() {
		answers.clear();
	}

	@Override
	public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
		File[] first = answers.poll();
		if (first == null)
			return super.showDialog(parent, approveButtonText);
		if (first.length == 0)
			return CANCEL_OPTION;
		List<File> files = new ArrayList<File>(Arrays.asList(first));
		for (File[] next; isMultiSelectionEnabled() && (next = answers.poll()) != null;)
			files.addAll(Arrays.asList(next));
		File[] answer = files.toArray(new File[0]);
		// the chooser's list is filled by its loading thread through the event queue: the choice is
		// made there too, so that the list does not change under it
		Runnable choose = () -> {
			if (isMultiSelectionEnabled())
				setSelectedFiles(answer);
			else
				setSelectedFile(answer[0]);
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				choose.run();
			else
				SwingUtilities.invokeAndWait(choose);
		} catch (InterruptedException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
		return APPROVE_OPTION;
	}
}
