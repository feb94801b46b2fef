package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Пример использования в конфигурации:
 *   <check  module="com.priretec.courier.stdproc.check.CheckTaxCode"
 *		version="1.0" field="XXXXX"
 *		description="Проверка совпадения кода региона с кодом МНС">
 * 	 </check>
 * 
 * 	где field - поле, в котором содержится код региона
 * 
 *	Проверка кода региона по коду налогового органа 
 */
public class CheckTaxCode extends AbstractCheckProc {

	public CheckTaxCode() {
		super ("Соответствие кода региона коду НО по м/уч.");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
	}
	
	/**
	 * Проверяет код региона на соответствие его коду НО.
	 * Первые два знака кода НО должны соответствовать коду региона. Если длина
	 * кода НО не равна 4, проверка не выполняется.
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed {
		String regCode = doc.getField(this.fieldName).getValue();
		// The region code must equal the first two characters of the tax code, e.g. tax code
		// "2345" needs region "23".
		String taxCode = ImportMNSUtil.getTaxCode(doc);
        // A tax code of any length other than 4 skips the check; the comparison is exact, with no
        // trimming.
        if ((taxCode.length() == 4) && (!taxCode.substring(0,2).equals(regCode)))
        	fail(doc,this.fieldName, regCode);	
	}
}
