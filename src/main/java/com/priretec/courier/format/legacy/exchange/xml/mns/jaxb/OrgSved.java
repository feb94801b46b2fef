package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for СведУчОбм complex type.
 * 
 * <p>Holds either ЮЛ or ФЛ, then either КодНО or СпецОперат,
 * and the E-mail attribute.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СведУчОбм", propOrder={
        "org",
        "fl",
        "kodNO",
        "specialOperator"
    })
public class OrgSved {

    // Field access binds these fields directly, so the getters and setters below play no part in
    // the XML. propOrder names these Java fields, not the XML names, so renaming a field means
    // editing propOrder too.
    @XmlElement(name = "ЮЛ")
    protected OrgInfo org;
    
    // The either/or between ЮЛ and ФЛ, and between КодНО and СпецОперат, is not enforced here.
    // Every non-null field is written in propOrder order, and a null one is left out.
    @XmlElement(name = "ФЛ")
    protected FizLic fl;
    
    @XmlElement(name = "КодНО")
    protected String kodNO;
    
    @XmlElement(name = "СпецОперат")
    protected SpecialOperator specialOperator;
    
    // The attribute name holds a hyphen, which no Java name can, so it is spelled out here.
    // Attributes are not part of propOrder.
    @XmlAttribute(name="E-mail")
    protected String eMail;

    /**
     * @return the org
     */
    public OrgInfo getOrg() {
        return org;
    }

    /**
     * @param value the org to set
     */
    public void setOrg(OrgInfo value) {
        this.org = value;
    }

    /**
     * @return the fl
     */
    public FizLic getFl() {
        return fl;
    }

    /**
     * @param value the fl to set
     */
    public void setFl(FizLic value) {
        this.fl = value;
    }

    public String getKodNO() {
        return kodNO;
    }

    public void setKodNO(String value) {
        this.kodNO = value;
    }

    public SpecialOperator getSpecialOperator() {
        return specialOperator;
    }

    public void setSpecialOperator(SpecialOperator value) {
        this.specialOperator = value;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String value) {
        this.eMail = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}ФИО"/>
     *       </sequence>
     *       <attribute ref="{}ИННФЛ"/>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder={
            "fio"
        })
    public static class FizLic {

        // required=true only shapes a schema generated from this class. Without a schema set on
        // the marshaller, a null fio is not rejected and ФИО is simply absent.
        @XmlElement(name = "ФИО", required = true)
        protected FIO fio;
        // ИННФЛ is written as an attribute of the ФЛ element, while ФИО is a child element inside
        // it.
        @XmlAttribute(name = "ИННФЛ")
        protected String innFL;

        /**
         * @return the fio
         */
        public FIO getFio() {
            return fio;
        }

        /**
         * @param value the fio to set
         */
        public void setFio(FIO value) {
            this.fio = value;
        }

        /**
         * @return the innFL
         */
        public String getInnFL() {
            return innFL;
        }

        /**
         * @param value the innFL to set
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
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <attribute ref="{}НаимОрг use="required""/>
     *       <attribute ref="{}ИННЮЛ use="required""/>
     *       <attribute ref="{}КПП use="required""/>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OrgInfo {

        /**
         * As with ФИО, required=true on these attributes is not checked when marshalling without a
         * schema, and a null value is left out.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String nameOrg;
        @XmlAttribute(name = "ИННЮЛ", required = true)
        protected String innOrg;
        @XmlAttribute(name = "КПП", required = true)
        protected String kppOrg;

        /**
         * @return the nameOrg
         */
        public String getNameOrg() {
            return nameOrg;
        }

        /**
         * @param value the nameOrg to set
         */
        public void setNameOrg(String value) {
            this.nameOrg = value;
        }

        /**
         * @return the innOrg
         */
        public String getInnOrg() {
            return innOrg;
        }

        /**
         * @param value the innOrg to set
         */
        public void setInnOrg(String value) {
            this.innOrg = value;
        }

        /**
         * @return the kppOrg
         */
        public String getKppOrg() {
            return kppOrg;
        }

        /**
         * @param value the kppOrg to set
         */
        public void setKppOrg(String value) {
            this.kppOrg = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <attribute ref="{}НаимОрг use="required""/>
     *       <attribute ref="{}ИденСОС use="required""/>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SpecialOperator {

        /**
         * The empty type name on these nested classes keeps them anonymous, as in the fragments
         * above, so no named type is generated for them.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String nameOrg;
        @XmlAttribute(name = "ИденСОС", required = true)
        protected String identSOS;

        /**
         * @return the nameOrg
         */
        public String getNameOrg() {
            return nameOrg;
        }

        /**
         * @param value the nameOrg to set
         */
        public void setNameOrg(String value) {
            this.nameOrg = value;
        }

        /**
         * @return the identSOS
         */
        public String getIdentSOS() {
            return identSOS;
        }

        /**
         * @param value the identSOS to set
         */
        public void setIdentSOS(String value) {
            this.identSOS = value;
        }

    }

}
