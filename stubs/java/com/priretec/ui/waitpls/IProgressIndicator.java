// Stand-in for the host platform's progress indicator interface: only the members the module calls.
package com.priretec.ui.waitpls;

import java.awt.Component;

import com.priretec.ui.EUserCancelled;

/**
 * What a long task reports to and asks of whoever shows its progress.
 */
public interface IProgressIndicator {
	/** The component to own the task's dialogs; null when there is none. */
	Component getParentComponent();

	/** Whether the user has asked to stop the task. */
	boolean isCancelled();

	/** Throws EUserCancelled when the user has asked to stop the task. */
	void checkCancelled() throws EUserCancelled;

	/** A short text about the step being processed. */
	void setProcessedInfo(String info);

	/** The number of units of the whole task. */
	void setSize(int size);

	/** The number of units processed so far. */
	void setProgress(int current);
}
