// Stand-in for the host platform's database error.
package com.priretec.util;

import java.sql.SQLException;

public class EDBException extends SQLException {

	public EDBException(String message) {
		super(message);
	}

	public EDBException(String message, Throwable cause) {
		super(message, cause);
	}
}
