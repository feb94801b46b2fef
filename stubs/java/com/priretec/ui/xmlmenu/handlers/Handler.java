// Stand-in for the host platform's menu handler base: the XML menu creates a handler for a menu item and calls execute().
package com.priretec.ui.xmlmenu.handlers;

import com.priretec.ui.action.IActionAccess;

public abstract class Handler {

	/** Доступ к окну, из которого вызван пункт меню, и к его документам. */
	protected IActionAccess acc;

	public Handler(IActionAccess acc) {
		this.acc = acc;
	}

	/**
	 * Выполняет действие пункта меню.
	 */
	public abstract void execute();
}
