/*
 * Wraps the repeated CMP_MNG_SIGN entries under CMP_MNG_SIGN_LST, which a CMPMANAGER holds as its
 * only child element.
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
 * Класс, описывающий список сертификатов ЭЦП полномочного представителя компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpmngsign"
})
@XmlRootElement(name = "CMP_MNG_SIGN_LST")
public class CMPMNGSIGNLST {

    @XmlElement(name = "CMP_MNG_SIGN", required = true)
    protected List<CMPMNGSIGN> cmpmngsign;

    // Lazily builds an empty ArrayList so callers never see null, and returns the field itself;
    // additions made through it are marshalled in insertion order.
    public List<CMPMNGSIGN> getCMPMNGSIGN() {
        if (cmpmngsign == null) {
            cmpmngsign = new ArrayList<CMPMNGSIGN>();
        }
        return this.cmpmngsign;
    }

}
