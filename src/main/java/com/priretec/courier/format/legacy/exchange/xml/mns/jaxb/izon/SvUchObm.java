package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for СведУчОбм complex type.
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СведУчОбм", propOrder = {
    "jul",
    "fl",
    "kodNo",
    "specOperat"
})
public class SvUchObm {

    // jul, fl, kodNo and specOperat are all optional, and nothing here limits how many are set.
    // Each non-null one is written in propOrder order, and a null one is left out. Fields are
    // bound directly, so setters do not run on unmarshal.
    @XmlElement(name = "ЮЛ")
    protected Jul jul;
    @XmlElement(name = "ФЛ")
    protected Fl fl;
    // kodNo is written as a text element, not an attribute; when null, the element is omitted.
    @XmlElement(name = "КодНО")
    protected String kodNo;
    @XmlElement(name = "СпецОперат")
    protected SpecOperat specOperat;
    // Required no matter which optional elements are present. Without a schema, JAXB omits a null
    // value instead of rejecting it.
    @XmlAttribute(name = "E-mail", required = true)
    protected String email;

    /**
     * Gets the value of the jul property.
     * 
     * possible object is {@link SvUchObm.Jul }
     *     
     */
    public Jul getJul() {
        return jul;
    }

    /**
     * Sets the value of the jul property.
     * 
     * allowed object is {@link SvUchObm.Jul }
     *     
     */
    public void setJul(Jul value) {
        this.jul = value;
    }

    /**
     * Gets the value of the fl property.
     * possible object is {@link SvUchObm.Fl }
     *     
     */
    public Fl getFl() {
        return fl;
    }

    /**
     * Sets the value of the fl property.
     * allowed object is {@link SvUchObm.Fl }
     *     
     */
    public void setFl(Fl value) {
        this.fl = value;
    }

    /**
     * Gets the value of the kodNo property.
     * possible object is {@link String }
     *     
     */
    public String getKodNo() {
        return kodNo;
    }

    /**
     * Sets the value of the kodNo property.
     * allowed object is {@link String }
     *     
     */
    public void setKodNo(String value) {
        this.kodNo = value;
    }

    /**
     * Gets the value of the specOperat property.
     * possible object is {@link SvUchObm.SpecOperat }
     *     
     */
    public SpecOperat getSpecOperat() {
        return specOperat;
    }

    /**
     * Sets the value of the specOperat property.
     * allowed object is {@link SvUchObm.SpecOperat }
     *     
     */
    public void setSpecOperat(SpecOperat value) {
        this.specOperat = value;
    }

    /**
     * Gets the value of the email property.
     * possible object is {@link String }
     *     
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     * allowed object is {@link String }
     *     
     */
    public void setEmail(String value) {
        this.email = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     *  
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fio"
    })
    public static class Fl {

        // FIOType here is this package's own class, not the one in obraschnp. The two are separate
        // Java types, so an instance of one cannot be assigned to the other.
        @XmlElement(name = "ФИО", required = true)
        protected FIOType fio;
        // Optional and omitted when null, unlike the attributes of Jul, which are all marked
        // required.
        @XmlAttribute(name = "ИННФЛ")
        protected String innFL;

        /**
         * Gets the value of the fio property.
         * possible object is {@link FIOType }
         *     
         */
        public FIOType getFio() {
            return fio;
        }

        /**
         * Sets the value of the fio property.
         * 
         * allowed object is {@link FIOType }
         *     
         */
        public void setFio(FIOType value) {
            this.fio = value;
        }

        /**
         * Gets the value of the innFL property.
         * possible object is {@link String }
         *     
         */
        public String getInnFL() {
            return innFL;
        }

        /**
         * Sets the value of the innFL property.
         * allowed object is {@link String }
         *     
         */
        public void setInnFL(String value) {
            this.innFL = value;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     *  
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Jul {

        /**
         * All three attributes are required and stored as unchecked strings; no length or digit
         * checks happen here.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String naimOrg;
        @XmlAttribute(name = "ИННЮЛ", required = true)
        protected String innJul;
        @XmlAttribute(name = "КПП", required = true)
        protected String kpp;

        /**
         * Gets the value of the naimOrg property.
         * possible object is {@link String }
         *     
         */
        public String getNaimOrg() {
            return naimOrg;
        }

        /**
         * Sets the value of the naimOrg property.
         * allowed object is {@link String }
         *     
         */
        public void setNaimOrg(String value) {
            this.naimOrg = value;
        }

        /**
         * Gets the value of the innJul property.
         * possible object is {@link String }
         *     
         */
        public String getInnJul() {
            return innJul;
        }

        /**
         * Sets the value of the innJul property.
         * allowed object is {@link String }
         *     
         */
        public void setInnJul(String value) {
            this.innJul = value;
        }

        /**
         * Gets the value of the kpp property.
         * possible object is {@link String }
         *     
         */
        public String getKpp() {
            return kpp;
        }

        /**
         * Sets the value of the kpp property.
         * allowed object is {@link String }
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
    public static class SpecOperat {

        /**
         * This naimOrg and the one in Jul use the same XML attribute name but are separate fields;
         * setting one does not affect the other.
         */
        @XmlAttribute(name = "НаимОрг", required = true)
        protected String naimOrg;
        @XmlAttribute(name = "ИденСОС", required = true)
        protected String idenSos;

        /**
         * Gets the value of the naimOrg property.
         * possible object is {@link String }
         *     
         */
        public String getNaimOrg() {
            return naimOrg;
        }

        /**
         * Sets the value of the naimOrg property.
         * allowed object is {@link String }
         *     
         */
        public void setNaimOrg(String value) {
            this.naimOrg = value;
        }

        /**
         * Gets the value of the idenSos property.
         * possible object is {@link String }
         *     
         */
        public String getIdenSos() {
            return idenSos;
        }

        /**
         * Sets the value of the idenSos property.
         * allowed object is {@link String }
         *     
         */
        public void setIdenSos(String value) {
            this.idenSos = value;
        }

    }

}
