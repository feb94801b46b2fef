// Stand-in for the host platform's progress indicator that shows nothing.
package com.priretec.ui.waitpls;

import java.awt.Component;

/**
 * The indicator for a task that runs with no progress display: it has no parent component, is never
 * cancelled, and lets the progress it is told go.
 */
public class NullProgressIndicator implements IProgressIndicator {
	@Override
	public Component getParentComponent() {
		return null;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void checkCancelled() {
	}

	@Override
	public void setProcessedInfo(String info) {
	}

	@Override
	public void setSize(int size) {
	}

	@Override
	public void setProgress(int current) {
	}
}
