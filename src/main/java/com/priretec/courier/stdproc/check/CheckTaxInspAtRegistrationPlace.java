/*
 * Checks that the document's tax office code matches a code in its correspondent tax table, and
 * can also list the table's codes. checkDoc runs only when the ISONEWINDOWS field holds "1". It
 * converts each TA_CODE cell with ImportMNSUtil.getTaxCode before comparing, and fails the check
 * when no row matches.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckTaxInspAtRegistrationPlace extends AbstractCheckProc
{
	
	public static final String FIELD_ISONEWINDOW="ISONEWINDOWS";
	public static final String DOC_TABLE_TAX="taxtable";
	public static final String DOC_TABLE_TAX_COLUMN="TA_CODE";
	public static final String DOC_FIELD_TAXCODE="TAXCODE";

	public CheckTaxInspAtRegistrationPlace()
	{
		super("Проверка входимости параметра TAXCODE в список зарегистрированных НО-корреспондентов");
	}

	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed
	{
		// Any value other than exactly "1", including an empty one, skips the check entirely.
		if(!doc.getField(FIELD_ISONEWINDOW).getValue().equals("1"))return;
		
		String taxCode = doc.getField(fieldName).getValue();
		
		IDocTable taxTable=doc.getTable(DOC_TABLE_TAX);
		boolean isFound=false;
		
		for(Iterator<ITableRow> it=taxTable.getRows();it.hasNext();)
		{
			ITableRow row=it.next();
			
			// Rows with no TA_CODE are skipped rather than passed to the converter.
			if(row.getValue(DOC_TABLE_TAX_COLUMN)==null)continue;
			
			String taxTableCode=ImportMNSUtil.getTaxCode((String) row.getValue(DOC_TABLE_TAX_COLUMN));
				
			// The loop keeps scanning after a match, and one matching row is enough to pass.
			if(taxCode.equals(taxTableCode))
				isFound=true;
		}
		
		if(!isFound)
			fail(doc, "Код налогового органа по месту учета не совпадает ни с одним из кодов зарегистрированных инспекций");
		
	}
	
	/**
	 * Returns the converted code of every table row in row order, one entry per row.
	 */
	public List<String> getCorrepondentListAsTax(DocContent dc){
		List<String> result = new ArrayList<String>(1);
		IDocTable taxTable=dc.getTable(DOC_TABLE_TAX);
		for(Iterator<ITableRow> it=taxTable.getRows();it.hasNext();)
		{			
			ITableRow row = it.next();
			String taxCode = ImportMNSUtil.getTaxCode((String) row.getValue(DOC_TABLE_TAX_COLUMN));
			result.add(taxCode);
		}
		return result;
		
	}

	

}
