package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ФИОТип complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ФИОТип">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Фамилия" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Имя" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Отчество" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class TypeFIO {

    // The ФИО of SvedUchObm.PhysPerson. Фамилия and Имя are required by the schema, Отчество is
    // optional; a null value is left out of the output.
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
