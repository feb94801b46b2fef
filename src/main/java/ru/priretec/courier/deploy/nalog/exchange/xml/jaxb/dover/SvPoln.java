package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for СвПолн complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвПолн", propOrder = {
        "prOblPoln",
        "orgFL",
        "okato"
})
public class SvPoln {

    // With field access JAXB reads and writes these fields directly, so the getters and setters
    // below play no part in marshalling or unmarshalling. Elements are written in propOrder order.
    // Each element field must keep its name in step with that list, or creating the JAXBContext
    // fails.
    @XmlElement(name = "ПрОблПолн", required = true)
    protected List<String> prOblPoln;
    // ОргФЛ and ОКАТО are optional lists. An empty or null list writes no elements at all.
    // ПрОблПолн is marked required, but that only affects the generated schema and validation, so
    // an empty list is accepted here too.
    @XmlElement(name = "ОргФЛ")
    protected List<SvPoln.OrgFL> orgFL;
    @XmlElement(name = "ОКАТО")
    protected List<String> okato;

    /**
     * Gets the value of the prOblPoln property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPrOblPoln().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getPrOblPoln() {
        // Lazy creation means this getter never returns null. After unmarshalling a document with
        // no ПрОблПолн elements, the field stays null until this call creates an empty list.
        if (prOblPoln == null) {
            prOblPoln = new ArrayList<String>();
        }
        return this.prOblPoln;
    }

    // Stores the caller's list as is, not a copy, so later changes to that list show up here.
    // Passing null resets the field, and the next get call creates a fresh empty list.
    public void setPrOblPoln(List<String> value) {
        this.prOblPoln = value;
    }

    /**
     * Gets the value of the orgFL property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getOrgFL().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SvPoln.OrgFL }
     */
    public List<SvPoln.OrgFL> getOrgFL() {
        // Same lazy rule as getPrOblPoln, so callers can add to the returned list without a null
        // check.
        if (orgFL == null) {
            orgFL = new ArrayList<SvPoln.OrgFL>();
        }
        return this.orgFL;
    }

    // Keeps the caller's list by reference, not a copy.
    public void setOrgFL(List<SvPoln.OrgFL> value) {
        this.orgFL = value;
    }

    /**
     * Gets the value of the okato property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getOkato().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getOkato() {
        // Same lazy rule, so the returned list is never null.
        if (okato == null) {
            okato = new ArrayList<String>();
        }
        return this.okato;
    }

    // Keeps the caller's list by reference, not a copy.
    public void setOkato(List<String> value) {
        this.okato = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "org",
            "fl"
    })
    public static class OrgFL {

        // Both elements are optional and independent. Nothing in this class stops setting both or
        // neither, and a null field is simply left out of the output.
        @XmlElement(name = "Орг")
        protected SvPoln.OrgFL.Org org;
        @XmlElement(name = "ФЛ")
        protected String fl;

        /**
         * Gets the value of the org property.
         *
         * @return
         *     possible object is
         *     {@link SvPoln.OrgFL.Org }
         *
         */
        public SvPoln.OrgFL.Org getOrg() {
            return org;
        }

        /**
         * Sets the value of the org property.
         *
         * @param value
         *     allowed object is
         *     {@link SvPoln.OrgFL.Org }
         *
         */
        public void setOrg(SvPoln.OrgFL.Org value) {
            this.org = value;
        }

        /**
         * Gets the value of the fl property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getFl() {
            return fl;
        }

        /**
         * Sets the value of the fl property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setFl(String value) {
            this.fl = value;
        }

        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "value"
        })
        public static class Org {

            // @XmlValue maps this field to the element's text, while ИННЮЛ and КПП become
            // attributes on the same element. A class with an @XmlValue field may not also carry
            // element-mapped fields, so adding one breaks context creation.
            @XmlValue
            protected String value;
            // required=true is used only for schema generation and validation. The field may still
            // be null, and a null attribute is omitted when marshalling.
            @XmlAttribute(name = "ИННЮЛ", required = true)
            protected String innjul;
            @XmlAttribute(name = "КПП", required = true)
            protected String kpp;

            /**
             * Gets the value of the value property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setValue(String value) {
                this.value = value;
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

        }

    }

}
