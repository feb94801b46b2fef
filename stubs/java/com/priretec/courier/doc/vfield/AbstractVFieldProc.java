// Stand-in for the host platform's base of the virtual (computed) document fields.
package com.priretec.courier.doc.vfield;

import org.w3c.dom.Element;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

public abstract class AbstractVFieldProc {

	protected final String title;

	public AbstractVFieldProc(String title) {
		this.title = title;
	}

	public void init(Element element) {
	}

	public abstract String getFieldValue(Doc doc, DocContent dc);
}
