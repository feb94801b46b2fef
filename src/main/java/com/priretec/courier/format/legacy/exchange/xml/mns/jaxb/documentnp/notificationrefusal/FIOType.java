/*
 * Holds three string values that JAXB maps to and from the attributes of a ФИОТип element. Field
 * access is used, so the getters and setters are plain accessors for application code.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class FIOType {

    /**
     * Фамилия and Имя are declared required, unlike Отчество. A null field is left out of
     * marshalled output rather than written as an empty attribute.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * Optional attribute; the field stays null when the input element lacks it.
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
