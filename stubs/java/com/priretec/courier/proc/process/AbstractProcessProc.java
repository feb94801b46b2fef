// Stand-in for the host platform's base of the incoming processes (run on each received document).
package com.priretec.courier.proc.process;

import org.w3c.dom.Element;

import com.priretec.courier.doc.Doc;

public abstract class AbstractProcessProc {

	protected final String title;

	public AbstractProcessProc(String title) {
		this.title = title;
	}

	public void init(Element element) {
	}

	public abstract void processDoc(Doc doc) throws Exception;
}
