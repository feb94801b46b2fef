package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for УдЛичнФЛТип complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "УдЛичнФЛТип")
public class UdLichnFLType {

    /**
     * All five values are plain strings written as attributes, so they sit outside any propOrder.
     * ДатаДок is not parsed or checked, and its text goes into the XML exactly as set.
     * required=true does not stop a null value here, and a null attribute is just left out on
     * marshalling.
     */
    @XmlAttribute(name = "КодВидДок", required = true)
    protected String kodVidDok;
    @XmlAttribute(name = "СерНомДок", required = true)
    protected String serNomDok;
    @XmlAttribute(name = "ДатаДок", required = true)
    protected String dataDok;
    @XmlAttribute(name = "ВыдДок", required = true)
    protected String vydDok;
    /**
     * The only attribute not marked required. A null value means the attribute is absent.
     */
    @XmlAttribute(name = "КодВыдДок")
    protected String kodVydDok;

    /**
     * Gets the value of the kodVidDok property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKodVidDok() {
        return kodVidDok;
    }

    /**
     * Sets the value of the kodVidDok property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKodVidDok(String value) {
        this.kodVidDok = value;
    }

    /**
     * Gets the value of the serNomDok property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSerNomDok() {
        return serNomDok;
    }

    /**
     * Sets the value of the serNomDok property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSerNomDok(String value) {
        this.serNomDok = value;
    }

    /**
     * Gets the value of the dataDok property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDataDok() {
        return dataDok;
    }

    /**
     * Sets the value of the dataDok property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDataDok(String value) {
        this.dataDok = value;
    }

    /**
     * Gets the value of the vydDok property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVydDok() {
        return vydDok;
    }

    /**
     * Sets the value of the vydDok property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVydDok(String value) {
        this.vydDok = value;
    }

    /**
     * Gets the value of the kodVydDok property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKodVydDok() {
        return kodVydDok;
    }

    /**
     * Sets the value of the kodVydDok property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKodVydDok(String value) {
        this.kodVydDok = value;
    }

}
