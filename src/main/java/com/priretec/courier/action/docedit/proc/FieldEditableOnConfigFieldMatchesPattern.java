package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * процес расчета условия разрешения редактирования поля. Условие определяется в файле
 * кофигурации courier.cfg и зависит от значения параметра, сохраняемого в полу с Id="ISONEWINDOWS".
 */
public class FieldEditableOnConfigFieldMatchesPattern extends AbstractEditProc{
	
	private boolean editable;
    public FieldEditableOnConfigFieldMatchesPattern(){
        super("Разрешение или запрещение редактирования поля в зависимости от значени япараметра в файле конфигурации courier.cfg");
    }

    /**
     * Конфигурация процесаа <DocField Id="ISONEWINDOWS" Editable="true"/>
     * @param element
     */
    public void init(Element element) {
        super.init(element);
        NodeList xlist = element.getElementsByTagName("DocField");
        // At least one DocField element is required, and only the first is read.
        Element xfield = (Element)xlist.item(0);

        // "true" in any case means editable; every other value means not editable.
        editable = Boolean.valueOf(xfield.getAttribute("Editable"));   
    }

    /*
     *	доступность поля меняется, только если поле ISONEWINDOWS равно "1"
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String name){   	
       	// Any other ISONEWINDOWS value leaves the enabled state as it was.
       	if(dc.getField("ISONEWINDOWS").getValue().equals("1")){
    		acc.setEnabled(name, editable && !acc.isDocReadOnly());
    	}
    
    }

}
