/*
 * Disables the "BUTTON_ORG" control when MNSUtils.getISUP returns false for the current
 * organization's system name. The fieldName argument is ignored, the button is never re-enabled
 * here, and errors are only logged.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.util.MNSUtils;

import ru.priretec.core.Log;

/**
 * Установка нередактируемости кнопки.
 */
public class SetNotEditableButton extends AbstractEditProc {
    public SetNotEditableButton() {
        super("Установка нередактируемости кнопки");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        try {
            LocalOrg localOrg = Session.getSession().getCurrentOrg();
            if (!MNSUtils.getISUP(localOrg.getSystemName())) {
                acc.setEnabled("BUTTON_ORG", false);
            }
        } catch (Exception ex) {
            Log.error("Ошибка при установке нередактируемости кнопки! (3)", ex);
        }
    }
}
