// Stand-in for the host platform's fill procedure that sets a field to the value given in its configuration element.
package com.priretec.courier.stdproc.fill;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

/**
 * Атрибуты: field - заполняемое поле, value - его значение.
 */
public class DefaultValue extends AbstractFillProc {

	protected String value = "";

	public DefaultValue() {
		this("Значение поля по умолчанию");
	}

	public DefaultValue(String title) {
		super(title);
	}

	@Override
	public void init(Element element) {
		super.init(element);
		value = element.getAttribute("value");
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		dc.getField(fieldName).setValue(value);
	}
}
