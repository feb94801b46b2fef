package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

/**
* Пример использования в конфигурации:
* 
*	<check id="NalNote.10" module="com.priretec.courier.stdproc.check.CheckTaxCodeInTable"	version="1.0" 
*			table="TA_TABLE" field="XXXXX"	description="Проверка совпадения кода региона с кодом НО по м/уч.">
*	</check>
*
*	где field - поле, в котором содержится код региона
*		table - имя таблицы
*
* Проверяет код региона на соответствие коду налогового органа из поля TA_CODE
* каждой строки таблицы. Если длина кода НО не равна 4, строка не проверяется.
*/
public class CheckTaxCodeInTable extends CheckCertInTable {
	public void checkDoc(DocContent doc) throws ECheckFailed {
		// The region code is read once and compared with every row.
		String regCode = doc.getField(this.fieldName).getValue();
	    IDocTable iDocTable = doc.getTable(this.table);
	    Iterator iterator = iDocTable.getRows();

	    while (iterator.hasNext()) {	
	    	ITableRow iTableRow  = (ITableRow) iterator.next();
	    	// Each row's TA_CODE is converted on its own; a null result or a length other than 4
	    	// skips that row.
	    	String taxCode = ImportMNSUtil.getTaxCode((String)iTableRow.getValue("TA_CODE"));
	        // A mismatch is reported on the region field, e.g. region "23" fails against row code
	        // "7701".
	        if ((taxCode != null) && (taxCode.length() == 4) && (!taxCode.substring(0,2).equals(regCode)))
	        	fail(doc, fieldName, regCode);	
	    }
	}
}
