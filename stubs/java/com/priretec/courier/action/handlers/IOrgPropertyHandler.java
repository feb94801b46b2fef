// Stand-in for the host platform's handler of a button of the abonent (organisation settings) form.
package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;

public interface IOrgPropertyHandler {

	/**
	 * Выполняет действие над формой; acc дает ее содержимое (IEditActionAccess) и окно.
	 */
	void execute(IActionAccess acc);
}
