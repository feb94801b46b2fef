/*
 * Requires the inherited fieldName field to be non-empty, but only when ISONEWINDOWS holds exactly
 * "1". Any other value, including an empty one, lets the check pass.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckEmptyFieldOnCfgFiledCondition extends AbstractCheckProc {

    public CheckEmptyFieldOnCfgFiledCondition() {
        super("Проверка заполнености поля в зависимости от параметра файла конфигурации");
    }

    @Override
    public void init(Element element) {
    	super.init(element);
    }  
    
    public void checkDoc(DocContent doc) throws ECheckFailed {
    	if (doc.getField("ISONEWINDOWS").getValue().equals("1")){
    		// A value of only spaces has a non-zero length and so passes.
    		if( doc.getField(fieldName).getValue().length() == 0) 
    			fail(doc,fieldName);
    	}
    }
}
