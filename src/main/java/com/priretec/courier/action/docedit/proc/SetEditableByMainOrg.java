/*
 * Enables the given field for the main organization, or when the MNS external-organization list
 * does not have exactly one entry. For example, a non-main organization with one entry gets the
 * field locked, and with zero or two entries it stays editable.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.ExchangeUtil;

/**
 * Установка редактируемости поля в зависимости от признака главной организации.
 */
public class SetEditableByMainOrg extends AbstractEditProc {
    public SetEditableByMainOrg() {
        super("Установка редактируемости в зависимости от mainOrg");
    }

    /**
     * {@inheritDoc}
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        acc.setEnabled(fieldName, ExchangeUtil.isMainOrg() || ExchangeUtil.getMNSExtOrg().size() != 1);
    }
}
