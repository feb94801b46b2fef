package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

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
     * JAXB reads and writes these fields directly, so code added to a setter never runs during
     * unmarshalling. JAXB does not enforce required on its own: a null value is left out of the
     * output unless a schema is set on the marshaller.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * Optional attribute; when null it is left out of the output.
     */
    @XmlAttribute(name = "Отчество")
    protected String otchestvo;

    /**
     * Gets the value of the familia property.
     * 
     * possible object is {@link String }
     *     
     */
    public String getFamilia() {
        return familia;
    }

    /**
     * Sets the value of the familia property.
     * 
     * allowed object is {@link String }
     *     
     */
    public void setFamilia(String value) {
        this.familia = value;
    }

    /**
     * Gets the value of the imya property.
     * 
     * possible object is {@link String }
     *     
     */
    public String getImya() {
        return imya;
    }

    /**
     * Sets the value of the imya property.
     * 
     * allowed object is {@link String }
     *     
     */
    public void setImya(String value) {
        this.imya = value;
    }

    /**
     * Gets the value of the otchestvo property.
     * 
     * possible object is {@link String }
     *     
     */
    public String getOtchestvo() {
        return otchestvo;
    }

    /**
     * Sets the value of the otchestvo property.
     * 
     * allowed object is {@link String }
     *     
     */
    public void setOtchestvo(String value) {
        this.otchestvo = value;
    }

}
