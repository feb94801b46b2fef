// Stand-in for the host platform's base of the fill procedures (run when a document is created).
package com.priretec.courier.proc.fill;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocContent;

public abstract class AbstractFillProc {

	protected final String title;

	public AbstractFillProc(String title) {
		this.title = title;
	}

	public void init(Element element) {
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Заполняет поле fieldName (атрибут field элемента процедуры) документа.
	 */
	public abstract void fillDoc(DocContent dc, String fieldName) throws Exception;
}
