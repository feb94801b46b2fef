/*
 * Fails when the inherited fieldName field is empty while the conditionField field equals
 * conditionFieldValue, ignoring case. Both of those are read from the element's attributes during
 * init.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckEmptinessFieldOnCondition extends AbstractCheckProc {

  private String conditionField;
  private String conditionFieldValue;

    public CheckEmptinessFieldOnCondition(final String name) {
        super(name);
    }

    public CheckEmptinessFieldOnCondition() {
        super("Проверка заполнености поля в зависимости от значения поля-условия");
    }

    @Override
    public void init(Element element) {
    	super.init(element);
        conditionField = element.getAttribute("conditionField");
        conditionFieldValue = element.getAttribute("conditionFieldValue");
    }  
    
  public void checkDoc(DocContent doc) throws ECheckFailed {
    // Both sides are upper-cased, so a configured "yes" matches "YES" or "Yes", and any other
    // value skips the check.
    if (doc.getField(conditionField).getValue().toUpperCase()
        .equals(conditionFieldValue.toUpperCase())) {
      // Only a zero-length value fails, so a value made of spaces counts as filled.
      if( doc.getField(fieldName).getValue().length() == 0) fail(doc,fieldName);
    }
  }
}
