// Stand-in for the host platform's progress indicator with a title and a cancel action.
package com.priretec.ui.waitpls;

/**
 * A progress indicator that also shows a title for the running process and can be given an action
 * to run when the user cancels.
 */
public interface IAdvancedProgressIndicator extends IProgressIndicator {
	/** The name of the process being run. */
	void setProcessedTitle(String title);

	/** The action to run when the user cancels. */
	void setCancelAction(Runnable action);
}
