// Stand-in for the host platform's automation server: a procedure refused its settings.
package ru.priretec.courier.auto.common;

public class ProcedureInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcedureInitializationException(String message) {
		super(message);
	}

	public ProcedureInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
