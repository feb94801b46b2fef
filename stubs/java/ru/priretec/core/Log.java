// Stand-in for the host platform's log (over java.util.logging): only the members the module calls.
package ru.priretec.core;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private static final Logger LOGGER = Logger.getLogger(Log.class.getName());

	public static void debug(String message) {
		LOGGER.log(Level.FINE, message);
	}

	public static void info(String message) {
		LOGGER.log(Level.INFO, message);
	}

	public static void warn(String message) {
		LOGGER.log(Level.WARNING, message);
	}

	public static void error(String message) {
		LOGGER.log(Level.SEVERE, message);
	}

	/** The error with its cause's stack trace; a null cause logs the message alone. */
	public static void error(String message, Throwable cause) {
		LOGGER.log(Level.SEVERE, message, cause);
	}
}
