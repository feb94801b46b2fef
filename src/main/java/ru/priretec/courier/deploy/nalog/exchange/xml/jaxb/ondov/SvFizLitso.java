package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for СвФизЛицо complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвФизЛицо", propOrder = {
        "fio",
        "adrRF",
        "udLichn"
})
public class SvFizLitso {

    // This type is used for ФЛ, НПФЛ and СведФизЛ in Dover, so a field change here alters all
    // three. Elements follow propOrder as ФИО, АдрРФ, УдЛичн. All three are required by schema but
    // may still be null in Java, and a null one is not written.
    @XmlElement(name = "ФИО", required = true)
    protected FIOType fio;
    @XmlElement(name = "АдрРФ", required = true)
    protected AdrRFType adrRF;
    @XmlElement(name = "УдЛичн", required = true)
    protected UdLichnFLType udLichn;
    // The four attributes are optional, and each is left out when null. ДатаРожд is plain text,
    // not parsed or checked.
    @XmlAttribute(name = "ИННФЛ")
    protected String innfl;
    @XmlAttribute(name = "ОГРНИП")
    protected String ogrnip;
    @XmlAttribute(name = "Гражданство")
    protected String citizenship;
    @XmlAttribute(name = "ДатаРожд")
    protected String dataRojd;

    /**
     * Gets the value of the fio property.
     *
     * @return
     *     possible object is
     *     {@link FIOType }
     *
     */
    public FIOType getFio() {
        return fio;
    }

    /**
     * Sets the value of the fio property.
     *
     * @param value
     *     allowed object is
     *     {@link FIOType }
     *
     */
    public void setFio(FIOType value) {
        this.fio = value;
    }

    /**
     * Gets the value of the adrRF property.
     *
     * @return
     *     possible object is
     *     {@link AdrRFType }
     *
     */
    public AdrRFType getAdrRF() {
        return adrRF;
    }

    /**
     * Sets the value of the adrRF property.
     *
     * @param value
     *     allowed object is
     *     {@link AdrRFType }
     *
     */
    public void setAdrRF(AdrRFType value) {
        this.adrRF = value;
    }

    /**
     * Gets the value of the udLichn property.
     *
     * @return
     *     possible object is
     *     {@link UdLichnFLType }
     *
     */
    public UdLichnFLType getUdLichn() {
        return udLichn;
    }

    /**
     * Sets the value of the udLichn property.
     *
     * @param value
     *     allowed object is
     *     {@link UdLichnFLType }
     *
     */
    public void setUdLichn(UdLichnFLType value) {
        this.udLichn = value;
    }

    /**
     * Gets the value of the innfl property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getInnfl() {
        return innfl;
    }

    /**
     * Sets the value of the innfl property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setInnfl(String value) {
        this.innfl = value;
    }

    /**
     * Gets the value of the ogrnip property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOgrnip() {
        return ogrnip;
    }

    /**
     * Sets the value of the ogrnip property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOgrnip(String value) {
        this.ogrnip = value;
    }

    /**
     * Gets the value of the citizenship property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCitizenship() {
        return citizenship;
    }

    /**
     * Sets the value of the citizenship property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCitizenship(String value) {
        this.citizenship = value;
    }

    /**
     * Gets the value of the dataRojd property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDataRojd() {
        return dataRojd;
    }

    /**
     * Sets the value of the dataRojd property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDataRojd(String value) {
        this.dataRojd = value;
    }

}
