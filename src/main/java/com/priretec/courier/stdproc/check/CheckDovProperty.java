/*
 * Checks the DOVID fields when DOV_TYPE is exactly "2" or "3". Each of the six listed fields that
 * is empty adds a line to a message, and a single failure then reports every missing field
 * together. Any other DOV_TYPE value passes without further checks.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckDovProperty extends AbstractCheckProc {
	private int countMinAttach;
	private int countMaxAttach;
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
	}

	public CheckDovProperty() {
		super("Проверка доверителя");
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {		
		// Missing fields are collected here instead of failing at the first one, so the user sees
		// every gap in one message.
		StringBuffer mess = new StringBuffer();
		// The comparison is exact, so a value such as " 2" does not trigger the checks.
		if (dc.getField("DOV_TYPE").getValue().equals("2") || dc.getField("DOV_TYPE").getValue().equals("3")) {
			if (dc.getField("DOVID.NAME").getValue().length() == 0)
				mess.append("   - Наименование организации / Наименование обособленного подразделения организации доверителя\n");
			if (dc.getField("DOVID.INN").getValue().length() == 0)
				mess.append("   - ИНН организации доверителя\n");
			if (dc.getField("DOVID.KPP").getValue().length() == 0)
				mess.append("   - КПП организации доверителя\n");
			if (dc.getField("DOVID.AD_REGCOD").getValue().length() == 0)
				mess.append("   - Код региона организации доверителя\n");
			if (dc.getField("DOVID.FL_FIRSTNAME").getValue().length() == 0)
				mess.append("   - Имя руководителя организации доверителя\n");
			if (dc.getField("DOVID.FL_LASTNAME").getValue().length() == 0)
				mess.append("   - Фамилия руководителя организации доверителя\n");
		}
		if (mess.length() > 0)
			fail(dc, "Для выбранного типа доверителя д.б. заполнены поля:\n" + mess.toString());
	}	

}
