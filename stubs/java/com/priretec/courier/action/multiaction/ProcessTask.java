// Stand-in for the host platform's base of the tasks over documents (sign, move, exchange): the progress indicator, the error listeners and the report of a step.
package com.priretec.courier.action.multiaction;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IAdvancedProgressIndicator;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;

public abstract class ProcessTask {

	protected IProgressIndicator indicator = new NullProgressIndicator();
	private final List<IProcessListener> listeners = new ArrayList<IProcessListener>();

	public void setIndicator(IProgressIndicator indicator) {
		this.indicator = indicator;
	}

	public void addProcessListener(IProcessListener listener) {
		listeners.add(listener);
	}

	protected void registerTaskError(ProcessResult result) {
		for (IProcessListener listener : listeners)
			listener.registerTaskError(result);
	}

	protected void registerTaskError(String message, Exception ex) {
		for (IProcessListener listener : listeners)
			listener.registerTaskError(message, ex);
	}

	/**
	 * Сообщение о шаге задачи: заголовок индикатора, если он его показывает, иначе пояснение.
	 */
	protected void report(String message) {
		if (indicator instanceof IAdvancedProgressIndicator)
			((IAdvancedProgressIndicator) indicator).setProcessedTitle(message);
		else
			indicator.setProcessedInfo(message);
	}

	/**
	 * Поток, каждая строка которого становится сообщением report.
	 */
	protected PrintStream reportStream() {
		return new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public void write(int b) {
				if (b == '\n') {
					report(new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", ""));
					line.reset();
				} else
					line.write(b);
			}
		}, true, StandardCharsets.UTF_8);
	}
}
