// Stand-in for the host platform's task that runs against a progress indicator.
package com.priretec.ui.waitpls;

/**
 * A task that reports its progress to, and checks for cancellation through, the indicator given.
 */
public interface IPIRunnable {
	void run(IProgressIndicator pi) throws Throwable;
}
