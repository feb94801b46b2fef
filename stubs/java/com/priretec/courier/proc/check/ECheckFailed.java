// Stand-in for the host platform's failed document check.
package com.priretec.courier.proc.check;

public class ECheckFailed extends Exception {

	public ECheckFailed(String message) {
		super(message);
	}

	public ECheckFailed(String message, Exception cause) {
		super(message, cause);
	}

	public ECheckFailed(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
