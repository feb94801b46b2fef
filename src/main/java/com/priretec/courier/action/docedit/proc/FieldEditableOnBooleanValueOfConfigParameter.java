/*
 * Enables the field that triggered the process according to the boolean configuration parameter
 * named in the configParam attribute. The session configuration is read on every invoke, with
 * false passed as the second argument to getProperty.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

/**
 * Разрешение редактирования поля в зависимости от логического значения параметра конфигурации.
 */
public class FieldEditableOnBooleanValueOfConfigParameter extends AbstractEditProc{

    /**
     * The parameter name stays empty when the attribute is absent, blank or whitespace only,
     * because of the trim and length check below.
     */
    public String configParam = "";

    public FieldEditableOnBooleanValueOfConfigParameter() {
        super("Разрешение редактирования поля в зависимости от догического значения параметра конфигурации");
    }

    public void init(Element xnode) {
        String param = xnode.getAttribute("configParam").trim();
        if (param.length() != 0) {
            configParam = param;
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // The component enabled is the same fieldName that invoke received.
        acc.setEnabled(fieldName,
                Session.getSession().getConfig().getProperty(configParam, false));
    }
}
