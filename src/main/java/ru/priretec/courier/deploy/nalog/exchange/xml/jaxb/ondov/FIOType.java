package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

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
     * Фамилия and Имя are required by the schema and Отчество is optional. None of them are
     * checked here, and a null value is left out of the XML. SvFizLitso and Udostov.SvFizLitz both
     * use this class, so a change affects both.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    @XmlAttribute(name = "Отчество")
    protected String otchestvo;

    /**
     * Gets the value of the familia property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFamilia() {
        return familia;
    }

    /**
     * Sets the value of the familia property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFamilia(String value) {
        this.familia = value;
    }

    /**
     * Gets the value of the imya property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getImya() {
        return imya;
    }

    /**
     * Sets the value of the imya property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setImya(String value) {
        this.imya = value;
    }

    /**
     * Gets the value of the otchestvo property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOtchestvo() {
        return otchestvo;
    }

    /**
     * Sets the value of the otchestvo property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOtchestvo(String value) {
        this.otchestvo = value;
    }

}
