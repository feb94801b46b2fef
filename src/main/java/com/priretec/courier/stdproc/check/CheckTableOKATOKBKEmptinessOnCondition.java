/*
 * Runs the inherited table-emptiness check on the table named in the constructor only when a
 * configured document field holds a configured value.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Проверка кол-ва строк в форме заполнения таблицы ОКАТО-КБК в зависимости от условия
 * @category Contr
 */
public class CheckTableOKATOKBKEmptinessOnCondition extends CheckNotEmptyTable {
	private String conditionField;

	private String conditionFieldValue;
	
	public CheckTableOKATOKBKEmptinessOnCondition() {
		super("Проверка кол-ва строк в форме заполнения таблицы ОКАТО-КБК", "Table_OKATO_KBK");
	}
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		// conditionField and conditionFieldValue come from the check's attributes and are read in
		// checkDoc.
		conditionField = xnode.getAttribute("conditionField");
		conditionFieldValue = xnode.getAttribute("conditionFieldValue");
	}
	
	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {
		// Both sides are uppercased, so "yes" matches "YES"; on any other value the check passes
		// without examining the table.
		if (dc.getField(conditionField).getValue().toUpperCase().equals(conditionFieldValue.toUpperCase())){
			super.checkDoc(dc);
		}
	}

}
