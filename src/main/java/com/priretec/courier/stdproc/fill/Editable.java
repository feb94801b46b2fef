package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

import org.w3c.dom.Element;

/**
 * Класс предназначен для установки доступа к какому-либо компоненту документ
 * (поле != скрытое поле)
 *
 * Параметры:
 * - component - имя компонента (например CORR)
 * - status - доступность компонента (true/false)
 *
 */
public class Editable extends AbstractFillProc{

	public String component;
	public boolean status;
	public Editable() {
		super("Устаноска доступа к компонентам");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		component = xnode.getAttribute("component");
		// Only the exact lowercase string "true" sets status; a missing attribute yields an empty
		// string, so status is false.
		status = xnode.getAttribute("status").equals("true");
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {
	}
}
