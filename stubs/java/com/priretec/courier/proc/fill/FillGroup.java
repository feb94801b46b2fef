// Stand-in for the host platform's fill group of a document type (e.g. "New").
package com.priretec.courier.proc.fill;

import java.util.List;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocContent;

import ru.priretec.courier.core.ModuleConfig;

public class FillGroup {

	private final List<Element> procs;

	public FillGroup(List<Element> procs) {
		this.procs = procs;
	}

	/**
	 * Выполняет процедуры группы по порядку; каждой передается поле из ее атрибута field.
	 */
	public void processDoc(DocContent dc) throws Exception {
		for (Element e : procs) {
			AbstractFillProc proc = ModuleConfig.createProc(e);
			proc.fillDoc(dc, e.getAttribute("field"));
		}
	}
}
