package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly. The getters and setters are never
 * called while marshalling or unmarshalling, so logic added to them would be bypassed. propOrder
 * fixes the output order of the child elements: ОтпрЮЛ, then ОтпрФЛ, then ОтпрНО.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ОтпрПол", propOrder = {
    "otprJUL",
    "otprFL",
    "otprNO"
})
public class OtprPol {

    // None of the three elements is marked required, so each may be null, and a null one is left
    // out of the output. Nothing in this class limits how many are set at once. Every non-null one
    // is written, in propOrder order.
    @XmlElement(name = "ОтпрЮЛ")
    protected OtprJUL otprJUL;
    @XmlElement(name = "ОтпрФЛ")
    protected OtprFL otprFL;
    @XmlElement(name = "ОтпрНО")
    protected OtprNO otprNO;

    /**
     * Gets the value of the otprJUL property.
     * 
     * @return
     *     possible object is
     *     {@link OtprPol.OtprJUL }
     *     
     */
    public OtprJUL getOtprJUL() {
        return otprJUL;
    }

    /**
     * Sets the value of the otprJUL property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtprPol.OtprJUL }
     *     
     */
    public void setOtprJUL(OtprJUL value) {
        this.otprJUL = value;
    }

    /**
     * Gets the value of the otprFL property.
     * 
     * @return
     *     possible object is
     *     {@link OtprPol.OtprFL }
     *     
     */
    public OtprFL getOtprFL() {
        return otprFL;
    }

    /**
     * Sets the value of the otprFL property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtprPol.OtprFL }
     *     
     */
    public void setOtprFL(OtprFL value) {
        this.otprFL = value;
    }

    /**
     * Gets the value of the otprNO property.
     * 
     * @return
     *     possible object is
     *     {@link OtprPol.OtprNO }
     *     
     */
    public OtprNO getOtprNO() {
        return otprNO;
    }

    /**
     * Sets the value of the otprNO property.
     * 
     * @param value
     *     allowed object is
     *     {@link OtprPol.OtprNO }
     *     
     */
    public void setOtprNO(OtprNO value) {
        this.otprNO = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fio"
    })
    public static class OtprFL {

        // The empty type name binds this class to an anonymous complex type inside its parent
        // element. ФИО is the only child element and is required, but required only shapes the
        // schema. Without schema validation on the marshaller, a null fio is simply omitted.
        @XmlElement(name = "ФИО", required = true)
        protected FIOType fio;
        // The XML attribute name comes from the annotation, not from the field name, so renaming
        // the field leaves the output unchanged. ИННФЛ is optional, and a null value writes no
        // attribute.
        @XmlAttribute(name = "ИННФЛ")
        protected String innJuL;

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
         * Gets the value of the innJuL property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getInnJuL() {
            return innJuL;
        }

        /**
         * Sets the value of the innJuL property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setInnJuL(String value) {
            this.innJuL = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OtprJUL {

        /**
         * All three attributes are required by the schema, yet the fields start as null. A caller
         * must set each one before marshalling for the output to be valid. Attributes have no
         * order, which is why this type has no propOrder.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String naimOrg;
        @XmlAttribute(name = "ИННЮЛ", required = true)
        protected String innJuL;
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
         * Gets the value of the innJuL property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getInnJuL() {
            return innJuL;
        }

        /**
         * Sets the value of the innJuL property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setInnJuL(String value) {
            this.innJuL = value;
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OtprNO {

        /**
         * Both attributes are required. As with the other variants, a null value is omitted rather
         * than rejected unless schema validation is set.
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
