package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class ChkFieldsEmptyDependsOnCheckBox extends AbstractCheckProc
{

	private static final String msg =  "Поле/я {0} должно быть заполнено";
	
	private String field = "";
	
	private boolean inverse = false;
	
	private String dependentField = "";

	public ChkFieldsEmptyDependsOnCheckBox(){
		super("Проверка заполненности полей в зависимости от флага (CheckBox)");
	}
	
	@Override
	public void init(Element xnode) 
	{
		super.init(xnode);
		
		dependentField = xnode.getAttribute("dependentField");	
		
		// Any value other than "true", ignoring case, gives false.
		inverse = Boolean.parseBoolean(xnode.getAttribute("inverse")); 	
				
		field = xnode.getAttribute("field");
	
	}
	
	
	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed 
	{
		// Checks when the checkbox field is "1" and inverse is false, or when it is not "1" and inverse
		// is true; an empty target field then fails with its name as the message.
		if(doc.getField(dependentField).getValue().equals("1") != inverse)
		{
			if(doc.getField(field).getValue().isEmpty()){				
				fail(doc,field);
			}
		}
	}


}
