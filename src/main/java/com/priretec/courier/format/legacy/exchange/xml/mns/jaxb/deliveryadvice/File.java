package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "document"
})
@XmlRootElement(name = "Файл")
public class File {

    // FIELD access makes JAXB read and write these protected fields directly, bypassing the
    // getters and setters. Logic added to a setter will not run on unmarshalled input. The root
    // element name Файл is also used by KvOn in another package, so the root name alone does not
    // tell the two apart in one context. Keep them in separate contexts.
    @XmlElement(name = "Документ", required = true)
    protected File.Document document;
    // ИдФайл, ВерсПрог and ВерсФорм are plain strings. No length or format check is made, and the
    // values are written exactly as set.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String versionProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versionFormat;

    /**
     * Gets the value of the document property.
     * 
     * @return
     *     possible object is
     *     {@link File.Document }
     *     
     */
    public Document getDocument() {
        // Can return null after unmarshalling input that has no Документ element, unless a schema
        // is validating.
        return document;
    }

    /**
     * Sets the value of the document property.
     * 
     * @param value
     *     allowed object is
     *     {@link File.Document }
     *     
     */
    public void setDocument(Document value) {
        this.document = value;
    }

    /**
     * Gets the value of the idFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdFile() {
        return idFile;
    }

    /**
     * Sets the value of the idFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdFile(String value) {
        this.idFile = value;
    }

    /**
     * Gets the value of the versionProg property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersionProg() {
        return versionProg;
    }

    /**
     * Sets the value of the versionProg property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersionProg(String value) {
        this.versionProg = value;
    }

    /**
     * Gets the value of the versionFormat property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersionFormat() {
        return versionFormat;
    }

    /**
     * Sets the value of the versionFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersionFormat(String value) {
        this.versionFormat = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "podtvDoc",
        "svIzveshP",
        "otprDoc",
        "poluchDoc"
    })
    public static class Document {

        // Child elements are written in propOrder sequence, not in field declaration order. Change
        // propOrder only together with the schema. ПодтвДок, ОтпрДок and ПолДок share the type
        // SvedUchObm and differ only by element name, so mixing up the setters silently swaps the
        // parties.
        @XmlElement(name = "ПодтвДок", required = true)
        protected SvedUchObm podtvDoc;
        @XmlElement(name = "СвИзвещП", required = true)
        protected File.Document.SvIzveshP svIzveshP;
        @XmlElement(name = "ОтпрДок", required = true)
        protected SvedUchObm otprDoc;
        @XmlElement(name = "ПолДок", required = true)
        protected SvedUchObm poluchDoc;
        // КНД is an unchecked string attribute, separate from any КНД deeper in the tree.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;

        /**
         * Gets the value of the podtvDoc property.
         * 
         * @return
         *     possible object is
         *     {@link SvedUchObm }
         *     
         */
        public SvedUchObm getPodtvDoc() {
            return podtvDoc;
        }

        /**
         * Sets the value of the podtvDoc property.
         * 
         * @param value
         *     allowed object is
         *     {@link SvedUchObm }
         *     
         */
        public void setPodtvDoc(SvedUchObm value) {
            this.podtvDoc = value;
        }

        /**
         * Gets the value of the svIzveshP property.
         * 
         * @return
         *     possible object is
         *     {@link File.Document.SvIzveshP }
         *     
         */
        public File.Document.SvIzveshP getSvIzveshP() {
            return svIzveshP;
        }

        /**
         * Sets the value of the svIzveshP property.
         * 
         * @param value
         *     allowed object is
         *     {@link File.Document.SvIzveshP }
         *     
         */
        public void setSvIzveshP(File.Document.SvIzveshP value) {
            this.svIzveshP = value;
        }

        /**
         * Gets the value of the otprDoc property.
         * 
         * @return
         *     possible object is
         *     {@link SvedUchObm }
         *     
         */
        public SvedUchObm getOtprDoc() {
            return otprDoc;
        }

        /**
         * Sets the value of the otprDoc property.
         * 
         * @param value
         *     allowed object is
         *     {@link SvedUchObm }
         *     
         */
        public void setOtprDoc(SvedUchObm value) {
            this.otprDoc = value;
        }

        /**
         * Gets the value of the poluchDoc property.
         * 
         * @return
         *     possible object is
         *     {@link SvedUchObm }
         *     
         */
        public SvedUchObm getPoluchDoc() {
            return poluchDoc;
        }

        /**
         * Sets the value of the poluchDoc property.
         * 
         * @param value
         *     allowed object is
         *     {@link SvedUchObm }
         *     
         */
        public void setPoluchDoc(SvedUchObm value) {
            this.poluchDoc = value;
        }

        /**
         * Gets the value of the knd property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKnd() {
            return knd;
        }

        /**
         * Sets the value of the knd property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKnd(String value) {
            this.knd = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "svedPoluchFile"
        })
        public static class SvIzveshP {

            // The element is repeated once per list entry, in list order. Because required applies
            // only through a schema, an empty list marshals with no СведПолФайл at all.
            @XmlElement(name = "СведПолФайл", required = true)
            protected List<File.Document.SvIzveshP.SvedPoluchFile> svedPoluchFile;
            // Date and time are kept as raw strings and written verbatim. They are never parsed,
            // so their format is entirely up to the caller.
            @XmlAttribute(name = "ДатаПол", required = true)
            protected String datePoluch;
            @XmlAttribute(name = "ВремяПол", required = true)
            protected String timePoluch;

            /**
             * Gets the value of the svedPoluchFile property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the svedPoluchFile property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getSvedPoluchFile().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link File.Document.SvIzveshP.SvedPoluchFile }
             * 
             * 
             */
            public List<File.Document.SvIzveshP.SvedPoluchFile> getSvedPoluchFile() {
                // This getter never returns null. The first call on a fresh object creates an
                // empty list. There is no setter, so contents are replaced through the returned
                // live list. Unmarshalling fills the field directly because of FIELD access.
                if (svedPoluchFile == null) {
                    svedPoluchFile = new ArrayList<File.Document.SvIzveshP.SvedPoluchFile>();
                }
                return this.svedPoluchFile;
            }

            /**
             * Gets the value of the datePoluch property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDatePoluch() {
                return datePoluch;
            }

            /**
             * Sets the value of the datePoluch property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDatePoluch(String value) {
                this.datePoluch = value;
            }

            /**
             * Gets the value of the timePoluch property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTimePoluch() {
                return timePoluch;
            }

            /**
             * Sets the value of the timePoluch property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTimePoluch(String value) {
                this.timePoluch = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "ecpPoluchFile"
            })
            public static class SvedPoluchFile {

                // Each string becomes one ЭЦППолФайл element with that text, in list order. An
                // empty list writes none.
                @XmlElement(name = "ЭЦППолФайл", required = true)
                protected List<String> ecpPoluchFile;
                // ИмяПостФайла is an unchecked string attribute and is written as set.
                @XmlAttribute(name = "ИмяПостФайла", required = true)
                protected String namePostupFile;

                /**
                 * Gets the value of the ecpPoluchFile property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the ecpPoluchFile property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getEcpPoluchFile().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link String }
                 * 
                 * 
                 */
                public List<String> getEcpPoluchFile() {
                    // This getter never returns null. It lazily creates an empty list that the
                    // object keeps from then on.
                    if (ecpPoluchFile == null) {
                        ecpPoluchFile = new ArrayList<String>();
                    }
                    return this.ecpPoluchFile;
                }

                /**
                 * Gets the value of the namePostupFile property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getNamePostupFile() {
                    return namePostupFile;
                }

                /**
                 * Sets the value of the namePostupFile property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setNamePostupFile(String value) {
                    this.namePostupFile = value;
                }

            }

        }

    }

}
