/*
 * Binds the COMPANY element: three string attributes and a single CMP_VIEW child that holds the
 * rest of the company tree. A full read goes from COMPANY to CMPVIEW and then into its manager and
 * tax lists.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий параметры компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpview"
})
@XmlRootElement(name = "COMPANY")
public class COMPANY {

    // The only child element; it is null when CMP_VIEW is absent from the input, since
    // required=true does not make plain unmarshalling fail.
    @XmlElement(name = "CMP_VIEW", required = true)
    protected CMPVIEW cmpview;
    // Attribute strings with no conversion; each is null when missing and is left out when
    // marshalled.
    @XmlAttribute(name = "CMP_TYPE")
    protected String cmptype;
    @XmlAttribute(name = "CMP_CODE")
    protected String cmpcode;
    @XmlAttribute(name = "CMP_NAME")
    protected String cmpname;

    public CMPVIEW getCMPVIEW() {
        return cmpview;
    }

    public void setCMPVIEW(CMPVIEW value) {
        this.cmpview = value;
    }

    public String getCMPTYPE() {
        return cmptype;
    }

    /**
     * тип организации
     *
     * @param value
     * allowed object is
     * {@link String }
     */
    public void setCMPTYPE(String value) {
        this.cmptype = value;
    }

    public String getCMPCODE() {
        return cmpcode;
    }

    public void setCMPCODE(String value) {
        this.cmpcode = value;
    }

    public String getCMPNAME() {
        return cmpname;
    }

    public void setCMPNAME(String value) {
        this.cmpname = value;
    }

}
