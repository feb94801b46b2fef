// Stand-in for the host platform's per-class logger (over java.util.logging): only the members the module calls.
package ru.priretec.clf;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private final Logger logger;

	private Log(Logger logger) {
		this.logger = logger;
	}

	/** The logger of that name (callers pass their class name). */
	public static Log getLogger(String name) {
		return new Log(Logger.getLogger(name));
	}

	/** Whether debug-level (FINE) messages are written. */
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void finest(String message) {
		logger.log(Level.FINEST, message);
	}
}
