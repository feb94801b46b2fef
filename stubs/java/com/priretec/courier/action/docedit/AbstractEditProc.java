// Stand-in for the host platform's base of the editor's edit actions (run on a field change or a button).
package com.priretec.courier.action.docedit;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocContent;

public abstract class AbstractEditProc {

	protected final String title;

	public AbstractEditProc(String title) {
		this.title = title;
	}

	public void init(Element element) {
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Выполняет действие; arg - имя измененного поля или параметр кнопки.
	 */
	public abstract void invoke(IEditActionAccess acc, DocContent dc, String arg) throws Exception;
}
