// Stand-in for the host platform's access of an action to the window it runs from.
package com.priretec.ui.action;

import java.awt.Component;
import java.util.Properties;

public interface IActionAccess {

	Component getParentComponent();

	/**
	 * Сохраняемое состояние окон и диалогов.
	 */
	Properties getStateHolder();
}
