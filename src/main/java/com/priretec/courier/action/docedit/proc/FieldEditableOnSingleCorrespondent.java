/*
 * Shows or hides configured components, but only when ExchangeUtil.getMNSExtOrg() returns exactly
 * one element and at least one component is configured. init reads the inversion attribute and a
 * map from component name to flag. When the condition holds, a component becomes visible only if
 * its flag is "true" in any case, inversion is off, and the document is not read-only. Otherwise
 * invoke changes nothing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.ExchangeUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Условие запрета редактирования в зависимости от числа корреспондентов
 */


public class FieldEditableOnSingleCorrespondent extends AbstractEditProc
{
    private HashMap<String, String> component;
    private String[] keyfieldsText;
    private boolean inversion;

    public FieldEditableOnSingleCorrespondent()
    {
        super("Убрать возможность редактирования, если число корреспондентов более 1");
    }

    public void init(Element element)
    {
        super.init(element);
        component = new HashMap<String, String>(1);
        String _inversion = element.getAttribute("inversion").trim();
        //инверсия условий, то есть если условие выполнено, удалить поле
        inversion = Boolean.valueOf(_inversion);
        // After trimming, only "true" in any letter case sets inversion. Any other text, including
        // an empty one, gives false.
        inversion = _inversion.equalsIgnoreCase("true") ? Boolean.valueOf("true") : Boolean.valueOf("false");
        NodeList xlist = element.getElementsByTagName("component");
        for(int i=0; i<xlist.getLength(); i++){
            Element xfield = (Element)xlist.item(i);
            component.put(xfield.getAttribute("doc"), xfield.getAttribute("editable"));
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String name)
    {
        // With two organizations, for example, nothing is touched and components keep their
        // current visibility. With inversion on and one organization, every listed component is
        // hidden.
        if(ExchangeUtil.getMNSExtOrg().size() == 1 && !component.isEmpty()){
            for(Map.Entry<String, String> entry : component.entrySet()){
                // The flag is compared ignoring case here, unlike the exact match used in
                // FieldEditable.
                boolean visible = entry.getValue().equalsIgnoreCase("true") ? Boolean.valueOf("true") : Boolean.valueOf("false");
                acc.setVisible(entry.getKey(), visible && !inversion && !acc.isDocReadOnly());
            }
        }
    }

}
