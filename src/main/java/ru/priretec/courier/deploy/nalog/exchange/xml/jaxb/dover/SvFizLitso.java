package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <div xmlns=""><p class="MsoNormal"><span style="font-weight:bold"><a name="a174"><span>Тип: СвФизЛицо </span></a></span>
 * </p>
 * <p class="MsoNormal">Сведения о физическом лице, не зарегистрированном в качестве
 *           индивидуального предпринимателя. </p>
 * <p class="MsoNormal"><span style="font-weight:700">Представление значения типа: </span>
 * </p>
 * <p class="MsoNormal">Элемент ФИО содержит фамилию, имя и отчество физического лица;
 * </p><p class="MsoNormal">Элемент АдрРФ содержит адрес физического лица, зарегистрированного
 *           на территории Российской Федерации;
 * </p><p class="MsoNormal">Элемент УдЛичн содержит сведения о документе, удостоверяющим
 *           личность физического лица;
 * </p><p class="MsoNormal">Атрибут ИННФЛ указывает идентификационный номер налогоплательщика
 *           физического лица (ИНН);
 * </p><p class="MsoNormal">Атрибут ОГРНИП указывает основной государственный регистрационный
 *           номер индивидуального предпринимателя;
 * </p><p class="MsoNormal">Атрибут Гражданство указывает гражданство физического лица.
 * </p>
 * 
 * </div>
 * <p>Java class for СвФизЛицо.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="СвФизЛицо">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}ФИО"/>
 *         &lt;element ref="{}АдрРФ"/>
 *         &lt;element ref="{}УдЛичн"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ИННФЛ" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ОГРНИП" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Гражданство" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ДатаРожд" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвФизЛицо", propOrder = {
    "fio",
    "adrRF",
    "udLichn"
})
public class SvFizLitso {

    // This is the shared named type СвФизЛицо. The element order ФИО, АдрРФ, УдЛичн is fixed by
    // propOrder. All three are required by the schema, yet JAXB writes nothing for a null one and
    // reports no error unless a Schema is set.
    @XmlElement(name = "ФИО", required = true)
    protected FIOType fio;
    // This is required here, unlike the АдрРФ in Dover.Document.Udostov.SvFizLitz, which is
    // optional.
    @XmlElement(name = "АдрРФ", required = true)
    protected AdrRFType adrRF;
    // The identity document element comes last in the sequence. Its content rules come from
    // UdLichnFLType.
    @XmlElement(name = "УдЛичн", required = true)
    protected UdLichnFLType udLichn;
    // All four attributes are optional. Each is omitted from the output when null and stays null
    // when missing from input.
    @XmlAttribute(name = "ИННФЛ")
    protected String innfl;
    @XmlAttribute(name = "ОГРНИП")
    protected String ogrnip;
    // This is stored as given. Nothing here checks it against any list of values.
    @XmlAttribute(name = "Гражданство")
    protected String citizenship;
    // The birth date is plain text, written verbatim. No date format is parsed or checked.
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
        // This can return null for a new instance, or for input read without schema validation.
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
        // The accessor is getInnfl here but getInnFL in Dover.Document.Udostov.SvFizLitz, so each
        // type needs its own name.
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
