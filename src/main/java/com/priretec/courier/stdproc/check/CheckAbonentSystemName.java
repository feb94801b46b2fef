/*
 * Fails the check, reporting the field name and value, when the inherited fieldName field does not
 * match the regular expression from the regex-pattern attribute.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckAbonentSystemName extends AbstractCheckProc {
	
	private String pattern;

	@Override
	public void init(Element xnode) {
		pattern = xnode.getAttribute("regex-pattern");
		super.init(xnode);
	}

	public CheckAbonentSystemName() {
		super("Проверка системного имени абонента");
	}

	public void checkDoc(DocContent doc) throws ECheckFailed {
		String value = doc.getField(fieldName).getValue();
		// String.matches needs the whole value to match, so the pattern [a-z]+ rejects "abc1".
		if (!value.matches(pattern)) 
			fail(doc, fieldName, value);
	}

}
