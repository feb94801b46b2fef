// Stand-in for the host platform's error when a document cannot be saved.
package com.priretec.courier.doc;

public class ESaveFailure extends Exception {

	public ESaveFailure(String message, Throwable cause) {
		super(message, cause);
	}
}
