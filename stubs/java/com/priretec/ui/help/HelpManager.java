// Stand-in for the host platform's help manager: only the members the module calls.
package com.priretec.ui.help;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one help broker per help set name. The stand-in has no help content: a broker only
 * names its help set, and a window given one shows no help.
 */
public class HelpManager {
	private static final Map<String, HelpBroker> BROKERS = new HashMap<String, HelpBroker>();

	private HelpManager() {
	}

	public static synchronized HelpBroker getHelpBroker(String helpSetName) {
		return BROKERS.computeIfAbsent(helpSetName, HelpBroker::new);
	}

	/** The help of one help set, as handed to the windows that offer help. */
	public static final class HelpBroker {
		private final String helpSetName;

		private HelpBroker(String helpSetName) {
			this.helpSetName = helpSetName;
		}

		@Override
		public String toString() {
			return helpSetName;
		}
	}
}
