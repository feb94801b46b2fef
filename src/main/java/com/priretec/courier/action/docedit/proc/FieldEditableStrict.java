/*
 * Reuses FieldEditable's init and checkField but acts only on a match. It optionally clears, then
 * enables components by their flags. Without a match, component states are left unchanged.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.Map;

/**
 * Аналог {@link FieldEditable}, меняющий доступность компонентов только при совпадении значения ключевого поля
 */
public class FieldEditableStrict extends FieldEditable{

    public void invoke(IEditActionAccess acc, DocContent dc, String name){
        if(checkField(dc)){
            if(clear) clear(dc);
            editable(acc);
        }
    }

    private void editable(IEditActionAccess acc){
        for(Map.Entry<String, String> entry : component.entrySet()){
            // parseBoolean ignores case, so "TRUE" counts as editable here, while the parent's
            // exact check treats it as false.
            boolean visible = Boolean.parseBoolean(entry.getValue());
            acc.setEnabled(entry.getKey(), visible  && !acc.isDocReadOnly());
        }
    }
}
