package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion;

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
 * &lt;complexType name="&#1060;&#1048;&#1054;&#1058;&#1080;&#1087;">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="&#1060;&#1072;&#1084;&#1080;&#1083;&#1080;&#1103;" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="&#1048;&#1084;&#1103;" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="&#1054;&#1090;&#1095;&#1077;&#1089;&#1090;&#1074;&#1086;" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "\u0424\u0418\u041e\u0422\u0438\u043f")
public class FIOType {

    /**
     * With field access, JAXB reads and writes these fields directly, so the getters and setters
     * below are never called during marshalling or unmarshalling, and logic added to them will not
     * run for XML input or output. The escaped type name must stay equal to the schema's type
     * name, or the binding no longer matches the schema.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    /**
     * required = true is not enforced by itself. When no schema is set for validation, a null
     * value is left out of the output instead of raising an error, and unmarshalled input that
     * lacks the attribute leaves the field null.
     */
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * Отчество is the only optional attribute in this type. It may be null after reading, and a
     * null value writes no attribute.
     */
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
