// Stand-in for the host platform's automation server: the context of one run of a procedure, which reports its progress.
package ru.priretec.courier.auto.server;

import java.io.PrintStream;

public class ExecutionContext {

	private final PrintStream out;

	public ExecutionContext(PrintStream out) {
		this.out = out;
	}

	public void progress(String message) {
		out.println(message);
	}

	/**
	 * Ход шага: current из size.
	 */
	public void progress(String message, int current, int size) {
		out.println(message + ": " + current + " из " + size);
	}
}
