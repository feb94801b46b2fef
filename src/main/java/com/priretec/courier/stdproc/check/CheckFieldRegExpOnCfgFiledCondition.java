/*
 * When ISONEWINDOWS is exactly "1", the inherited fieldName field must match the regex-pattern
 * attribute as a whole. Otherwise nothing is checked.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckFieldRegExpOnCfgFiledCondition extends AbstractCheckProc {
	
	private String regexPattern;

	public CheckFieldRegExpOnCfgFiledCondition() {
		super("Включение проверки поля на соответствие шаблону в зависимости от поля конфигурации");
	}
	
	@Override
	public void init(Element element) {
		super.init(element);
		regexPattern = element.getAttribute("regex-pattern");
	}

	public void checkDoc(DocContent doc) throws ECheckFailed {
		if (doc.getField("ISONEWINDOWS").getValue().equals("1")){
			// An empty value is accepted before the pattern is tried, which keeps the field
			// optional. For example, with the pattern \d{10}, "" passes, "123" fails and
			// "0123456789" passes.
			if (doc.getField(fieldName).getValue().equals(""))
				return;
			else if (!doc.getField(fieldName).getValue().matches(regexPattern))
				fail(doc,fieldName);
		}
	}
}
