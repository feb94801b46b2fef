/*
 * Applies the regexPattern attribute to the inherited fieldName field only when the conditionField
 * value equals conditionFieldValue, ignoring case. A target value that does not match fails the
 * check with its field name.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckFieldMatchesRegExpOnConditions extends AbstractCheckProc {

	private String conditionField;
	private String conditionFieldValue;
	private String regexPattern;

	public CheckFieldMatchesRegExpOnConditions(final String name) {
		super(name);
	}
	
	public CheckFieldMatchesRegExpOnConditions() {
		super("Проверка поля соответсвия поля шаблону в зависимости от значения поля-условия");
	}

	@Override
	public void init(Element element) {
		super.init(element);
		conditionField = element.getAttribute("conditionField");
		conditionFieldValue = element.getAttribute("conditionFieldValue");
		regexPattern = element.getAttribute("regexPattern");
	}

	public void checkDoc(DocContent doc) throws ECheckFailed {
		// Because both sides are upper-cased, "a" and "A" select the check alike. The pattern must
		// match the whole value, so an empty target fails unless the pattern accepts an empty
		// string.
		if (doc.getField(conditionField).getValue().toUpperCase().equals(conditionFieldValue.toUpperCase()))
			if (!doc.getField(fieldName).getValue().matches(regexPattern))
				fail(doc,fieldName);
	}
}
