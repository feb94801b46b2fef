/*
 * Checks a document's attachment count against optional minimum and maximum bounds read from the
 * countMinAttach and countMaxAttach attributes. Each bound applies only when it is configured with
 * a positive value.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckCountAttach extends AbstractCheckProc {
	/**
	 * Минимальное количество вложений (-1, если не задано)
	 */
	private int countMinAttach;
	/**
	 * Максимальное количество вложений (-1, если не задано)
	 */
	private int countMaxAttach;
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		// An absent or empty attribute stores -1 as the not-set marker, and a non-numeric value
		// raises NumberFormatException during init.
		String buff = xnode.getAttribute("countMinAttach");
		if (buff != null && buff.length() > 0)
			countMinAttach = Integer.parseInt(buff);
		else 
			countMinAttach = -1;
		buff = xnode.getAttribute("countMaxAttach");
		if (buff != null && buff.length() > 0)
			countMaxAttach = Integer.parseInt(buff);
		else 
			countMaxAttach = -1;
	}

	public CheckCountAttach() {
		super("Проверка кол-ва Attach");
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {		
		// Because the test is greater than zero, both 0 and -1 disable a bound. For example, min 2
		// and max 5 reject 1 or 6 attachments and accept 2 through 5.
		if (countMinAttach > 0 && dc.getAttaches().size() < countMinAttach)
			fail(dc, "Минимальное кол-во вложений должно быть " + countMinAttach);
		if (countMaxAttach > 0 && dc.getAttaches().size() > countMaxAttach)
			fail(dc, "Максимальное кол-во вложений может быть " + countMaxAttach);
	}

}
