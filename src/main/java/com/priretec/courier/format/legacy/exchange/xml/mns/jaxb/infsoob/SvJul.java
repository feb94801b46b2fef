package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for СвЮЛ complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвЮЛ")
public class SvJul {

    /**
     * All three attributes are required in the binding only. JAXB does not check them on marshal,
     * and a null one is simply omitted.
     */
    @XmlAttribute(name = "НаимОрг", required = true)
    protected String naimOrg;
    /**
     * Stored as a string, so leading zeros are kept. No digit or length check is made here.
     */
    @XmlAttribute(name = "ИННЮЛ", required = true)
    protected String innJul;
    @XmlAttribute(name = "КПП", required = true)
    protected String kpp;

    /**
     * Gets the value of the naimOrg property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getNaimOrg() {
        return naimOrg;
    }

    /**
     * Sets the value of the naimOrg property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setNaimOrg(String value) {
        this.naimOrg = value;
    }

    /**
     * Gets the value of the innJul property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getInnJul() {
        return innJul;
    }

    /**
     * Sets the value of the innJul property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setInnJul(String value) {
        this.innJul = value;
    }

    /**
     * Gets the value of the kpp property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getKpp() {
        return kpp;
    }

    /**
     * Sets the value of the kpp property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setKpp(String value) {
        this.kpp = value;
    }

}
