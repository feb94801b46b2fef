package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for СведУчОбм complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СведУчОбм", propOrder = {
    "organization",
    "physPerson",
    "codeNO",
    "specOperator"
})
public class SvedUchObm {

    // ЮЛ, ФЛ, КодНО and СпецОперат are all optional and independent. The class accepts any
    // combination, including none. Only the non-null ones are marshalled, always in propOrder
    // sequence. This named type is reused for the three party elements of File.Document.
    @XmlElement(name = "ЮЛ")
    protected SvedUchObm.Organization organization;
    @XmlElement(name = "ФЛ")
    protected SvedUchObm.PhysPerson physPerson;
    // КодНО is a plain string element. A null value omits it, and an empty string writes an empty
    // element.
    @XmlElement(name = "КодНО")
    protected String codeNO;
    @XmlElement(name = "СпецОперат")
    protected SvedUchObm.SpecOperator specOperator;
    // E-mail is the only required item in this type. The hyphenated attribute name is the reason
    // the mapping is explicit. With FIELD access, the getEMail accessor name has no effect on the
    // XML.
    @XmlAttribute(name = "E-mail", required = true)
    protected String eMail;

    /**
     * Gets the value of the organization property.
     * 
     * @return
     *     possible object is
     *     {@link SvedUchObm.Organization }
     *     
     */
    public SvedUchObm.Organization getOrganization() {
        return organization;
    }

    /**
     * Sets the value of the organization property.
     * 
     * @param value
     *     allowed object is
     *     {@link SvedUchObm.Organization }
     *     
     */
    public void setOrganization(SvedUchObm.Organization value) {
        this.organization = value;
    }

    /**
     * Gets the value of the physPerson property.
     * 
     * @return
     *     possible object is
     *     {@link SvedUchObm.PhysPerson }
     *     
     */
    public SvedUchObm.PhysPerson getPhysPerson() {
        return physPerson;
    }

    /**
     * Sets the value of the physPerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link SvedUchObm.PhysPerson }
     *     
     */
    public void setPhysPerson(SvedUchObm.PhysPerson value) {
        this.physPerson = value;
    }

    /**
     * Gets the value of the codeNO property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodeNO() {
        return codeNO;
    }

    /**
     * Sets the value of the codeNO property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodeNO(String value) {
        this.codeNO = value;
    }

    /**
     * Gets the value of the specOperator property.
     * 
     * @return
     *     possible object is
     *     {@link SvedUchObm.SpecOperator }
     *     
     */
    public SvedUchObm.SpecOperator getSpecOperator() {
        return specOperator;
    }

    /**
     * Sets the value of the specOperator property.
     * 
     * @param value
     *     allowed object is
     *     {@link SvedUchObm.SpecOperator }
     *     
     */
    public void setSpecOperator(SvedUchObm.SpecOperator value) {
        this.specOperator = value;
    }

    /**
     * Gets the value of the eMail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEMail() {
        return eMail;
    }

    /**
     * Sets the value of the eMail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEMail(String value) {
        this.eMail = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Organization {

        /**
         * All three attributes are required strings. No digit count or format is checked, and a
         * null value omits the attribute unless a schema validates the output.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String orgName;
        @XmlAttribute(name = "ИННЮЛ", required = true)
        protected String orgINN;
        @XmlAttribute(name = "КПП", required = true)
        protected String orgKPP;

        /**
         * Gets the value of the orgName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOrgName() {
            return orgName;
        }

        /**
         * Sets the value of the orgName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOrgName(String value) {
            this.orgName = value;
        }

        /**
         * Gets the value of the orgINN property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOrgINN() {
            return orgINN;
        }

        /**
         * Sets the value of the orgINN property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOrgINN(String value) {
            this.orgINN = value;
        }

        /**
         * Gets the value of the orgKPP property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOrgKPP() {
            return orgKPP;
        }

        /**
         * Sets the value of the orgKPP property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOrgKPP(String value) {
            this.orgKPP = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fio"
    })
    public static class PhysPerson {

        // ФИО is a required child element, while ИННФЛ is optional. A null physPersINN leaves the
        // attribute out entirely.
        @XmlElement(name = "ФИО", required = true)
        protected TypeFIO fio;
        @XmlAttribute(name = "ИННФЛ")
        protected String physPersINN;

        /**
         * Gets the value of the fio property.
         * 
         * @return
         *     possible object is
         *     {@link TypeFIO }
         *     
         */
        public TypeFIO getFio() {
            return fio;
        }

        /**
         * Sets the value of the fio property.
         * 
         * @param value
         *     allowed object is
         *     {@link TypeFIO }
         *     
         */
        public void setFio(TypeFIO value) {
            this.fio = value;
        }

        /**
         * Gets the value of the physPersINN property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPhysPersINN() {
            return physPersINN;
        }

        /**
         * Sets the value of the physPersINN property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPhysPersINN(String value) {
            this.physPersINN = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SpecOperator {

        /**
         * НаимОрг is the same attribute name as in Organization but is mapped here to nameOrg.
         * Both attributes are required strings and are not checked.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String nameOrg;
        @XmlAttribute(name = "ИденСОС", required = true)
        protected String codeSOS;

        /**
         * Gets the value of the nameOrg property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNameOrg() {
            return nameOrg;
        }

        /**
         * Sets the value of the nameOrg property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNameOrg(String value) {
            this.nameOrg = value;
        }

        /**
         * Gets the value of the codeSOS property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCodeSOS() {
            return codeSOS;
        }

        /**
         * Sets the value of the codeSOS property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCodeSOS(String value) {
            this.codeSOS = value;
        }

    }

}
