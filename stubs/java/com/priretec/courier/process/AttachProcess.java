// Stand-in for the host platform's action on an attachment (view, open): the attachment's file and the access to the window it runs from.
package com.priretec.courier.process;

import com.priretec.ui.action.IActionAccess;

public abstract class AttachProcess {

	protected IActionAccess acc;
	/** Путь к файлу вложения. */
	protected String parameter;

	public void setActionAccess(IActionAccess acc) {
		this.acc = acc;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public abstract void execute() throws Exception;
}
