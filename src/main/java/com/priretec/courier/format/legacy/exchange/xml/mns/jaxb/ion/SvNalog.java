package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for СвНалог complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="СвНалог">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="КБК" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ОКАТО" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "\u0421\u0432\u041d\u0430\u043b\u043e\u0433")
public class SvNalog {

    /**
     * СвНалог is a named schema type shared by the lists in AktSver and VypOperRas, so a change
     * here affects both. The escaped type name must stay equal to the schema's type name.
     */
    @XmlAttribute(name = "КБК", required = true)
    protected String kbk;
    /**
     * КБК and ОКАТО are both required but kept as text. A null value is left out of the output
     * rather than rejected, unless a schema is set for validation.
     */
    @XmlAttribute(name = "ОКАТО", required = true)
    protected String okato;

    /**
     * Gets the value of the kbk property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKbk() {
        return kbk;
    }

    /**
     * Sets the value of the kbk property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKbk(String value) {
        this.kbk = value;
    }

    /**
     * Gets the value of the okato property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOkato() {
        return okato;
    }

    /**
     * Sets the value of the okato property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOkato(String value) {
        this.okato = value;
    }

}
