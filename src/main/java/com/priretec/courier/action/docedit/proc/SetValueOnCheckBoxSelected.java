/*
 * Fills or clears the fields listed in the params inherited from FieldValueOnCondition according
 * to the state of the checkbox bound to fieldName. Editability flips with the checkbox: a param
 * marked editable is enabled while the box is checked and locked once it is cleared. A read-only
 * document keeps every field disabled.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

/**
 * Заполнение полей при установке флага.
 */
public class SetValueOnCheckBoxSelected extends FieldValueOnCondition {
    public SetValueOnCheckBoxSelected() {
        super("Заполнение поля по состоянию флага");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(Element element) {
        super.init(element);
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        // The field's component must be a JCheckBox, otherwise the cast throws.
        if (((JCheckBox) acc.getFieldView(fieldName).getComponent()).isSelected()) {
            for (ParamHolder param : params) {
                dc.getField(param.getField()).setValue(param.getValue());
                acc.setEnabled(param.getField(), param.isEditable() && !acc.isDocReadOnly());
            }
        } else {
            for (ParamHolder param : params) {
                 // Clearing writes an empty string rather than restoring a previous value.
                 dc.getField(param.getField()).setValue("");
                acc.setEnabled(param.getField(), !param.isEditable() && !acc.isDocReadOnly());
            }
        }


    }

}
