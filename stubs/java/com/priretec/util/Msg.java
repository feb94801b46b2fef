// Stand-in for the host platform's message helper: only the members the module calls.
package com.priretec.util;

import ru.priretec.core.Log;

public class Msg {
	private Msg() {
	}

	/**
	 * Записывает исключение с трассировкой стека в журнал программы.
	 */
	public static void logStackTrace(Exception ex) {
		Log.error(String.valueOf(ex.getMessage()), ex);
	}
}
