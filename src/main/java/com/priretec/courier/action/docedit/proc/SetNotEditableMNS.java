/*
 * Locks the subject and category fields when the subject begins with "RE:". Because the value is
 * upper-cased first, "re:" and "Re:" match too. The fields are read through the owned document's
 * content, fieldName is ignored, and any error, such as a missing field, is only logged.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;

import ru.priretec.core.Log;

/**
 * Узел описания убирающий возможность редактирования поля.
 */
public class SetNotEditableMNS extends AbstractEditProc {
    public SetNotEditableMNS() {
        super("Установка нередактируемости поля");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        Doc doc = dc.getOwnedDoc();
        try {
            if(doc.getContent().getField("TEXTSUBJECT").getValue().toUpperCase().startsWith("RE:")){
                acc.setEnabled("TEXTSUBJECT", false);
                acc.setEnabled("TEXTCATEGORY", false);
            }
        } catch (Exception ex) {
            Log.error("Ошибка при установке нередактируемости поля! (3)", ex);
        }
    }
}
