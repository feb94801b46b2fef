// Stand-in for the host platform's update framework: the failure of an update task.
package com.priretec.rupdate.pd.project;

public class UpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpdateException(String message) {
		super(message);
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
