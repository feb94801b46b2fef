package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for ФИОТип complex type.
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class FIOType {

    /**
     * Same XML shape as the FIOType in the izon package but a separate Java class, so values must
     * be copied field by field between them. Setters are bypassed on unmarshal, and required
     * attributes are not checked without a schema.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * Optional; when null, the attribute is left out.
     */
    @XmlAttribute(name = "Отчество")
    protected String otchestvo;

    /**
     * Gets the value of the familia property.
     * possible object is {@link String }
     *     
     */
    public String getFamilia() {
        return familia;
    }

    /**
     * Sets the value of the familia property.
     * allowed object is {@link String }
     *     
     */
    public void setFamilia(String value) {
        this.familia = value;
    }

    /**
     * Gets the value of the imya property.
     * possible object is {@link String }
     *     
     */
    public String getImya() {
        return imya;
    }

    /**
     * Sets the value of the imya property.
     * allowed object is {@link String }
     *     
     */
    public void setImya(String value) {
        this.imya = value;
    }

    /**
     * Gets the value of the otchestvo property.
     * possible object is {@link String }
     *     
     */
    public String getOtchestvo() {
        return otchestvo;
    }

    /**
     * Sets the value of the otchestvo property.
     * allowed object is {@link String }
     *     
     */
    public void setOtchestvo(String value) {
        this.otchestvo = value;
    }

}
