/*
 * JAXB binding for the named schema type ФИОТип. Its three String fields map straight to
 * attributes through field access, and since it has no child elements, the name of the element it
 * is written under comes from the field that references it.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.otvno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class FIOType {

    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * The only optional attribute: a null value leaves Отчество out on marshal, and input without
     * it unmarshals to null.
     */
    @XmlAttribute(name = "Отчество")
    protected String otchestvo;

    public String getFamilia() {
        return familia;
    }

    public void setFamilia(String value) {
        this.familia = value;
    }

    public String getImya() {
        return imya;
    }

    public void setImya(String value) {
        this.imya = value;
    }

    public String getOtchestvo() {
        return otchestvo;
    }

    public void setOtchestvo(String value) {
        this.otchestvo = value;
    }

}
