// Stand-in for the host platform's database error.
package com.priretec.util;

public class EDBException extends Exception {

	public EDBException(String message) {
		super(message);
	}

	public EDBException(String message, Throwable cause) {
		super(message, cause);
	}
}
