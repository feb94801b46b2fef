/*
 * Fails the check when the configured field does not parse as an int or is below zero, so zero
 * passes.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

@Deprecated
public class FieldIsPositiveInteger extends AbstractCheckProc
{
	
	public FieldIsPositiveInteger(){
		super("Проверка является ли поле целым положительным числом.");
	}

	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed 
	{
		try
		{
			int number = Integer.parseInt(doc.getField(fieldName).getValue());
			if(number < 0){
				// A negative value is routed into the same catch so that it gives the same failure
				// message as unparsable text.
				throw new NumberFormatException();
			}
		}
		catch (NumberFormatException nfe) 
		{
			fail(doc, "Поле не является положительным целым числом");
		}
		

	}

}
