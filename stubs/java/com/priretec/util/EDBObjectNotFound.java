// Stand-in for the host platform's "object not found in the database" error.
package com.priretec.util;

public class EDBObjectNotFound extends EDBException {

	public EDBObjectNotFound(String message) {
		super(message);
	}
}
