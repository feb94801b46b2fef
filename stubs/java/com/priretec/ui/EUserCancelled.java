// Stand-in for the host platform's "cancelled by the user" exception.
package com.priretec.ui;

/**
 * Thrown when the user cancels an operation: a file choice, or a long task through its progress
 * indicator.
 */
public class EUserCancelled extends Exception {
	private static final long serialVersionUID = 1L;

	public EUserCancelled() {
		super("Операция прервана пользователем");
	}
}
