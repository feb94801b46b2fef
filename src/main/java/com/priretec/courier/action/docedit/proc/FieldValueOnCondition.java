/*
 * When the triggering field's value equals the configured value ignoring case, fixed values are
 * written into other fields and their enabled state is set. init reads the value attribute and
 * builds one ParamHolder per component element, in document order. When the values differ nothing
 * happens, so earlier assignments and states remain.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FieldValueOnCondition extends AbstractEditProc
{
    public String value;
    /**
     * The list is created at declaration and init only appends to it. Calling init twice on one
     * instance therefore duplicates every entry.
     */
    public List<ParamHolder> params = new ArrayList<ParamHolder>(1);

    public FieldValueOnCondition()
    {
        super("Установка значений полей и флага их редактируемости в зависиомти от згначения поля");
    }

    /**
     * Lets subclasses supply their own process description.
     */
    public FieldValueOnCondition(String nm)
    {
        super(nm);
    }

    /**
     * Конфигурация процесса: атрибут value и элементы
     * <component field="..." value="..." editable="true"/>
     */
    @Override
    public void init(Element element)
    {
        super.init(element);

        // An absent value attribute yields "", so the condition then matches only an empty field
        // value.
        value = element.getAttribute("value");

        NodeList xlist = element.getElementsByTagName("component");

        for (int i = 0; i < xlist.getLength(); i++)
        {
            Element comp = (Element) xlist.item(i);
            ParamHolder param = new ParamHolder();
            // A missing flag or any text other than "true", in any case, leaves the field not
            // editable.
            param.setEditable(Boolean.parseBoolean(comp.getAttribute("editable")));
            param.setField(comp.getAttribute("field"));
            param.setValue(comp.getAttribute("value"));
            params.add(param);
        }
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
    {
        if (dc.getField(fieldName).getValue().equalsIgnoreCase(value))
        {
            for (ParamHolder param : params)
            {
                // The value is written before the enabled state is set. If two entries name the
                // same field, the later one's value and state win.
                dc.getField(param.getField()).setValue(param.getValue());
                acc.setEnabled(param.getField(), param.isEditable() && !acc.isDocReadOnly());
            }
        }
    }


    /**
     * Holds one component's target field, fixed value and editable flag. editable defaults to
     * false until set.
     */
    class ParamHolder
    {
        private boolean editable = false;
        private String field;
        private String value;

        public boolean isEditable()
        {
            return editable;
        }

        public void setEditable(boolean editable)
        {
            this.editable = editable;
        }

        public String getField()
        {
            return field;
        }

        public void setField(String field)
        {
            this.field = field;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }
}
