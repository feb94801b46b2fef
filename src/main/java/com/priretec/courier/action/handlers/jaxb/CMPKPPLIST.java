/*
 * Wraps the repeated CMP_KPP elements of a CMP_KPP_LIST, the level between CMPTAX and CMPKPP.
 */
package com.priretec.courier.action.handlers.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий коды обособленных подразделений компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpkpp"
})
@XmlRootElement(name = "CMP_KPP_LIST")
public class CMPKPPLIST {

    @XmlElement(name = "CMP_KPP", required = true)
    protected List<CMPKPP> cmpkpp;

    public List<CMPKPP> getCMPKPP() {
        // There is no setter, so the list is created lazily and the result is never null; callers
        // add entries to this live field, and an empty list writes no CMP_KPP elements.
        if (cmpkpp == null) {
            cmpkpp = new ArrayList<CMPKPP>();
        }
        return this.cmpkpp;
    }

}
