package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <div xmlns=""><p class="MsoNormal"><span style="font-weight:700"><a name="a162"><span>Тип: СвЮрЛицо </span></a></span>
 * </p>
 * <p class="MsoNormal">Сведения о юридическом лице.</p>
 * <p class="MsoNormal"><span style="font-weight:700">Представление значения типа: </span>
 * </p>
 * <p class="MsoNormal">Элемент АдрРФ содержит адрес организации, зарегистрированной на
 *           территории Российской Федерации;
 * </p><p class="MsoNormal">Атрибут НаимОрг содержит полное или сокращенное наименование организации
 *           в соответствии с учредительными документами;
 * </p><p class="MsoNormal">Атрибут ИННЮЛ указывает идентификационный номер налогоплательщика
 *           (ИНН) организации;
 * </p><p class="MsoNormal">Атрибут КПП указывает код причины постановки на учет (КПП);
 * </p><p class="MsoNormal">Атрибут ОГРН указывает основной государственный регистрационный
 *           номер организации;
 * </p><p class="MsoNormal">Элемент СвРукОрг содержит сведения о руководителе организации.
 * </p>
 * 
 * </div>
 * <p>Java class for СвЮрЛицо.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="СвЮрЛицо">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}АдрРФ"/>
 *         &lt;element name="СвРукОрг">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}ФИО"/>
 *                 &lt;/sequence>
 *                 &lt;attribute name="ИННФЛ" type="{http://www.w3.org/2001/XMLSchema}string" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="НаимОрг" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ИННЮЛ" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="КПП" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ОГРН" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвЮрЛицо", propOrder = {
    "adrRF",
    "svRukOrg"
})
public class SvJurLitso {

    // This is the shared named type СвЮрЛицо, used for НПЮЛ and ЮЛ. АдрРФ comes before СвРукОрг,
    // as fixed by propOrder, and both are required by the schema.
    @XmlElement(name = "АдрРФ", required = true)
    protected AdrRFType adrRF;
    // The field type is the nested SvJurLitso.SvRukOrg. СвРукОрг is declared inline in the schema,
    // so it has no type name of its own and cannot be used elsewhere.
    @XmlElement(name = "СвРукОрг", required = true)
    protected SvRukOrg svRukOrg;
    // НаимОрг, ИННЮЛ and КПП are required. All three are plain strings with no length or digit
    // checks.
    @XmlAttribute(name = "НаимОрг", required = true)
    protected String naimOrg;
    // The accessor is getInnjul here but getInnJUL in the two organisation classes inside Dover.
    // Code that copies between them must use each name.
    @XmlAttribute(name = "ИННЮЛ", required = true)
    protected String innjul;
    @XmlAttribute(name = "КПП", required = true)
    protected String kpp;
    // This is optional. When null, no ОГРН attribute is written.
    @XmlAttribute(name = "ОГРН")
    protected String ogrn;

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
     * Gets the value of the svRukOrg property.
     * 
     * @return
     *     possible object is
     *     {@link SvJurLitso.SvRukOrg }
     *     
     */
    public SvJurLitso.SvRukOrg getSvRukOrg() {
        // This can return null for a new instance. A new SvRukOrg also needs its required ФИО set.
        return svRukOrg;
    }

    /**
     * Sets the value of the svRukOrg property.
     * 
     * @param value
     *     allowed object is
     *     {@link SvJurLitso.SvRukOrg }
     *     
     */
    public void setSvRukOrg(SvJurLitso.SvRukOrg value) {
        this.svRukOrg = value;
    }

    /**
     * Gets the value of the naimOrg property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNaimOrg() {
        return naimOrg;
    }

    /**
     * Sets the value of the naimOrg property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNaimOrg(String value) {
        this.naimOrg = value;
    }

    /**
     * Gets the value of the innjul property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInnjul() {
        return innjul;
    }

    /**
     * Sets the value of the innjul property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInnjul(String value) {
        this.innjul = value;
    }

    /**
     * Gets the value of the kpp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKpp() {
        return kpp;
    }

    /**
     * Sets the value of the kpp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKpp(String value) {
        this.kpp = value;
    }

    /**
     * Gets the value of the ogrn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOgrn() {
        return ogrn;
    }

    /**
     * Sets the value of the ogrn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOgrn(String value) {
        this.ogrn = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}ФИО"/>
     *       &lt;/sequence>
     *       &lt;attribute name="ИННФЛ" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fio"
    })
    public static class SvRukOrg {

        // ФИО is the only child of СвРукОрг and is required. Because this nested class has no type
        // name, it is bound only through the svRukOrg field.
        @XmlElement(name = "ФИО", required = true)
        protected FIOType fio;
        // This is optional. When null, no ИННФЛ attribute is written.
        @XmlAttribute(name = "ИННФЛ")
        protected String innfl;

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

    }

}
