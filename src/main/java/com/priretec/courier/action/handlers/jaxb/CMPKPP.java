package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Класс, описывающий код обособленного подразделения компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "CMP_KPP")
public class CMPKPP {

    // Text content of CMP_KPP; the attributes below sit on the same element.
    @XmlValue
    protected String value;
    // SDATE is kept as the raw attribute string; no date format is parsed or checked.
    @XmlAttribute(name = "SDATE")
    protected String sdate;
    @XmlAttribute(name = "KPP_CODE")
    protected String kppcode;
    // Boolean wrapper: null when CRR_STATUS is absent, and a null value is left out on output. It
    // is parsed as an XML boolean, so "true", "false", "1" and "0" are accepted.
    @XmlAttribute(name = "CRR_STATUS")
    protected Boolean crrstatus;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getSDATE() {
        return sdate;
    }

    public void setSDATE(String value) {
        this.sdate = value;
    }

    public String getKPPCODE() {
        return kppcode;
    }

    /**
     * Sets the value of the kppcode property.
     *
     * @param value
     */
    public void setKPPCODE(String value) {
        this.kppcode = value;
    }

    /**
     * Gets the value of the crrstatus property.
     *
     * @return
     * possible object is
     * {@link Boolean }
     *
     */
    public Boolean isCRRSTATUS() {
        return crrstatus;
    }

    /**
     * Sets the value of the crrstatus property.
     *
     * @param value
     * allowed object is
     * {@link Boolean }
     *
     */
    public void setCRRSTATUS(Boolean value) {
        this.crrstatus = value;
    }

}
