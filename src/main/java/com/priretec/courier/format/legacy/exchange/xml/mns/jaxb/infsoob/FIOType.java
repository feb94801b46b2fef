package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ФИОТип complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class FIOType {

    /**
     * With field access JAXB reads and writes these fields directly, so the setters are bypassed
     * during unmarshalling. The required flag only marks the attribute in the binding. A null
     * value is simply left out when marshalling.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * This attribute is optional. When the field is null no Отчество attribute is written, and an
     * absent attribute unmarshals to null.
     */
    @XmlAttribute(name = "Отчество")
    protected String otchestvo;

    /**
     * Gets the value of the familia property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getFamilia() {
        return familia;
    }

    /**
     * Sets the value of the familia property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setFamilia(String value) {
        this.familia = value;
    }

    /**
     * Gets the value of the imya property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getImya() {
        return imya;
    }

    /**
     * Sets the value of the imya property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setImya(String value) {
        this.imya = value;
    }

    /**
     * Gets the value of the otchestvo property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getOtchestvo() {
        return otchestvo;
    }

    /**
     * Sets the value of the otchestvo property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setOtchestvo(String value) {
        this.otchestvo = value;
    }

}
