package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.pdon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Тип, используемый для описания отправителя передаваемой информации
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ОтпрПол", propOrder = {
    "otprJul",
    "otprFl",
    "otprNo"
})
public class OtprPol {

    // The three child elements ОтпрЮЛ, ОтпрФЛ and ОтпрНО are all optional here, and the class does
    // not limit how many are set. Each non-null one is written in the propOrder order, and a null
    // one is left out. propOrder names the Java fields, so renaming a field without updating
    // propOrder makes JAXBContext creation fail.
    @XmlElement(name = "ОтпрЮЛ")
    protected OtprJul otprJul;

    @XmlElement(name = "ОтпрФЛ")
    protected OtprFl otprFl;

    @XmlElement(name = "ОтпрНО")
    protected OtprNo otprNo;

    // The XML name E-mail contains a hyphen, so it is mapped onto a field called email. It is
    // marked required, yet a null value is only omitted on marshal, not rejected.
    @XmlAttribute(name = "E-mail", required = true)
    protected String email;

    /**
     * Gets the value of the otprJul property.
     * 
     * @return
     *     possible object is
     *     {@link OtprJul }
     *     
     */
    public OtprJul getOtprJul() {
        return otprJul;
    }

    /**
     * Sets the value of the otprJul property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtprJul }
     *     
     */
    public void setOtprJul(OtprJul value) {
        this.otprJul = value;
    }

    /**
     * Gets the value of the otprFl property.
     * 
     * @return
     *     possible object is
     *     {@link OtprFl }
     *     
     */
    public OtprFl getOtprFl() {
        return otprFl;
    }

    /**
     * Sets the value of the otprFl property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtprFl }
     *     
     */
    public void setOtprFl(OtprFl value) {
        this.otprFl = value;
    }

    /**
     * Gets the value of the otprNo property.
     * 
     * @return
     *     possible object is
     *     {@link OtprNo }
     *     
     */
    public OtprNo getOtprNo() {
        return otprNo;
    }

    /**
     * Sets the value of the otprNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtprNo }
     *     
     */
    public void setOtprNo(OtprNo value) {
        this.otprNo = value;
    }

    /**
     * Gets the value of the email property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmail() {
        // Returns null if the attribute was absent in parsed input, because required is not
        // enforced when unmarshalling without a schema.
        return email;
    }

    /**
     * Sets the value of the email property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmail(String value) {
        this.email = value;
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
     *       &lt;attribute name="ИННФЛ" type="{}СТИНФЛТип" />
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
    public static class OtprFl {

        // ФИО is the only child element, so propOrder lists just fio. A null fio leaves the
        // element out even though it is marked required.
        @XmlElement(name = "ФИО", required = true)
        protected FIOType fio;

        // ИННФЛ has no required flag, so a person without it unmarshals with innFL as null.
        @XmlAttribute(name = "ИННФЛ")
        protected String innFL;

        /**
         * Gets the value of the fio property.
         * 
         * @return
         *     possible object is
         *     {@link FIOType }
         *     
         */
        public FIOType getFio() {
            // Returns the held FIOType itself, so changes made through it appear in this OtprFl.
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
         * Gets the value of the innFL property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getInnFL() {
            return innFL;
        }

        /**
         * Sets the value of the innFL property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setInnFL(String value) {
            this.innFL = value;
        }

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
     *       &lt;attribute name="НаимОрг" use="required" type="{}СТРокаМаксТип" />
     *       &lt;attribute name="ИННЮЛ" use="required" type="{}СТИННЮЛТип" />
     *       &lt;attribute name="КПП" use="required" type="{}СТКППТип" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OtprJul {

        /**
         * All three attributes are required. SvJuL in the otvno package has the same three
         * attributes, but the field is spelled innJul here and the types are separate, so values
         * have to be copied field by field between them.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String naimOrg;

        @XmlAttribute(name = "ИННЮЛ", required = true)
        protected String innJul;

        @XmlAttribute(name = "КПП", required = true)
        protected String kpp;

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
         * Gets the value of the innJul property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getInnJul() {
            return innJul;
        }

        /**
         * Sets the value of the innJul property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setInnJul(String value) {
            this.innJul = value;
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
     *       &lt;attribute name="КодНО" use="required" type="{}НДС103ВидКодНО" />
     *       &lt;attribute name="НаимНО" use="required" type="{}СТРокаМин3МаксТип" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OtprNo {

        /**
         * Has the same two attributes as PdOn.Document.OrgPodtv.No but is a distinct class, so one
         * cannot be assigned where the other is expected.
         */
        @XmlAttribute(name = "КодНО", required = true)
        protected String kodNo;

        @XmlAttribute(name = "НаимНО", required = true)
        protected String naimNo;

        /**
         * Gets the value of the kodNo property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKodNo() {
            return kodNo;
        }

        /**
         * Sets the value of the kodNo property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKodNo(String value) {
            this.kodNo = value;
        }

        /**
         * Gets the value of the naimNo property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNaimNo() {
            return naimNo;
        }

        /**
         * Sets the value of the naimNo property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNaimNo(String value) {
            this.naimNo = value;
        }

    }

}
