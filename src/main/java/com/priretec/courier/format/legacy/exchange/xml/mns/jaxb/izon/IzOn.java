package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> Java class for anonymous complex type.
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "document"
})
@XmlRootElement(name = "Файл")
public class IzOn {

    // This is the only class here marked as a root element, so it is what gets passed to a
    // marshaller or comes back from an unmarshaller. Document and its nested types only ever
    // appear inside it. Fields are bound directly, so setters are bypassed on unmarshal.
    @XmlElement(name = "Документ", required = true)
    protected Document document;
    // The three header attributes are kept as plain strings, and nothing here checks their format.
    // They are marked required, but a null value is dropped from the output rather than rejected
    // unless a schema is attached.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String versProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;

    /**
     * Gets the value of the document property.
     * 
     * possible object is {@link IzOn.Document }
     *     
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Sets the value of the document property.
     * 
     * allowed object is {@link IzOn.Document }
     *     
     */
    public void setDocument(Document value) {
        this.document = value;
    }

    /**
     * Gets the value of the idFile property.
     * 
     * possible object is {@link String }
     *     
     */
    public String getIdFile() {
        return idFile;
    }

    /**
     * Sets the value of the idFile property.
     * 
     * allowed object is {@link String }
     *     
     */
    public void setIdFile(String value) {
        this.idFile = value;
    }

    /**
     * Gets the value of the versProg property.
     * 
     * possible object is {@link String }
     *     
     */
    public String getVersProg() {
        return versProg;
    }

    /**
     * Sets the value of the versProg property.
     * 
     * allowed object is {@link String }
     *     
     */
    public void setVersProg(String value) {
        this.versProg = value;
    }

    /**
     * Gets the value of the versForm property.
     * 
     * possible object is {@link String }
     *     
     */
    public String getVersForm() {
        return versForm;
    }

    /**
     * Sets the value of the versForm property.
     * 
     * allowed object is {@link String }
     *     
     */
    public void setVersForm(String value) {
        this.versForm = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     *  
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "podtvDok",
        "svIzveschG",
        "otprDok",
        "polDok"
    })
    public static class Document {

        // propOrder fixes the output order as podtvDok, svIzveschG, otprDok, polDok. Its entries
        // must match these field names exactly, or building the JAXBContext fails. Reordering the
        // fields does not change the XML order. The same SvUchObm type is used for three elements,
        // told apart only by the element name.
        @XmlElement(name = "ПодтвДок", required = true)
        protected SvUchObm podtvDok;
        @XmlElement(name = "СвИзвещП", required = true)
        protected SvIzveschG svIzveschG;
        @XmlElement(name = "ОтпрДок", required = true)
        protected SvUchObm otprDok;
        @XmlElement(name = "ПолДок", required = true)
        protected SvUchObm polDok;
        // Required attribute stored as an unchecked string.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;

        /**
         * Gets the value of the podtvDok property.
         * 
         * possible object is {@link SvUchObm }
         *     
         */
        public SvUchObm getPodtvDok() {
            return podtvDok;
        }

        /**
         * Sets the value of the podtvDok property.
         * 
         * allowed object is {@link SvUchObm }
         *     
         */
        public void setPodtvDok(SvUchObm value) {
            this.podtvDok = value;
        }

        /**
         * Gets the value of the svIzveschG property.
         * 
         * possible object is {@link SvIzveschG }
         *     
         */
        public SvIzveschG getSvIzveschG() {
            return svIzveschG;
        }

        /**
         * Sets the value of the svIzveschG property.
         * 
         * allowed object is {@link SvIzveschG }
         *     
         */
        public void setSvIzveschG(SvIzveschG value) {
            this.svIzveschG = value;
        }

        /**
         * Gets the value of the otprDok property.
         * 
         * possible object is {@link SvUchObm }
         *     
         */
        public SvUchObm getOtprDok() {
            return otprDok;
        }

        /**
         * Sets the value of the otprDok property.
         * 
         * allowed object is {@link SvUchObm }
         *     
         */
        public void setOtprDok(SvUchObm value) {
            this.otprDok = value;
        }

        /**
         * Gets the value of the polDok property.
         * 
         * possible object is {@link SvUchObm }
         *     
         */
        public SvUchObm getPolDok() {
            return polDok;
        }

        /**
         * Sets the value of the polDok property.
         * 
         * allowed object is {@link SvUchObm }
         *     
         */
        public void setPolDok(SvUchObm value) {
            this.polDok = value;
        }

        /**
         * Gets the value of the knd property.
         * 
         * possible object is {@link String }
         *     
         */
        public String getKnd() {
            return knd;
        }

        /**
         * Sets the value of the knd property.
         * 
         * allowed object is {@link String }
         *     
         */
        public void setKnd(String value) {
            this.knd = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *  
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "svPolFajl"
        })
        public static class SvIzveschG {

            // Repeated element: each list entry becomes one element, in list order. An empty list
            // writes no element at all, even though it is marked required.
            @XmlElement(name = "СведПолФайл", required = true)
            protected List<SvPolFajl> svPolFajl;
            // Date and time are kept as the raw attribute text. There is no parsing or format
            // check, so any string passes through unchanged.
            @XmlAttribute(name = "ДатаПол", required = true)
            protected String dataPol;
            @XmlAttribute(name = "ВремяПол", required = true)
            protected String vremjaPol;

            /**
             * Gets the value of the svPolFajl property.
             * 
             * <p>This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a {@code set} method for the svPolFajl property.
             * 
             * <p>  For example:
             * 
             * <pre>
             *    getSvPolFajl().add(newItem);
             * </pre>
             * 
             */
            public List<SvPolFajl> getSvPolFajl() {
                // The list is created lazily, so callers never see null. It is the live list and
                // has no setter, so entries are added or removed through this getter. After
                // unmarshalling, it holds whatever entries were read.
                if (svPolFajl == null) {
                    svPolFajl = new ArrayList<>();
                }
                return this.svPolFajl;
            }

            /**
             * Gets the value of the dataPol property.
             * 
             * possible object is {@link String }
             *     
             */
            public String getDataPol() {
                return dataPol;
            }

            /**
             * Sets the value of the dataPol property.
             * 
             * allowed object is {@link String }
             *     
             */
            public void setDataPol(String value) {
                this.dataPol = value;
            }

            /**
             * Gets the value of the vremjaPol property.
             * 
             * possible object is {@link String }
             *     
             */
            public String getVremjaPol() {
                return vremjaPol;
            }

            /**
             * Sets the value of the vremjaPol property.
             * 
             * allowed object is {@link String }
             *     
             */
            public void setVremjaPol(String value) {
                this.vremjaPol = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             *  
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "ecpPolFajl"
            })
            public static class SvPolFajl {

                // Each string becomes one repeated element, in list order, with its text written
                // as is.
                @XmlElement(name = "ЭЦППолФайл", required = true)
                protected List<String> ecpPolFajl;
                // Required attribute; a null value is omitted rather than rejected unless a schema
                // is set.
                @XmlAttribute(name = "ИмяПостФайла", required = true)
                protected String imjaPostFajl;

                /**
                 * Gets the value of the ecpPolFajl property.
                 * 
                 * <p>This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a {@code set} method for the ecpPolFajl property.
                 * 
                 * <p>  For example:
                 * 
                 * <pre>
                 *    getEcpPolFajl().add(newItem);
                 * </pre>
                 * 
                 */
                public List<String> getEcpPolFajl() {
                    // Same rule as for getSvPolFajl: the result is never null, and changes made
                    // through the returned list go straight into this object.
                    if (ecpPolFajl == null) {
                        ecpPolFajl = new ArrayList<>();
                    }
                    return this.ecpPolFajl;
                }

                /**
                 * Gets the value of the imjaPostFajl property.
                 * 
                 * possible object is {@link String }
                 *     
                 */
                public String getImjaPostFajl() {
                    return imjaPostFajl;
                }

                /**
                 * Sets the value of the imjaPostFajl property.
                 * 
                 * allowed object is {@link String }
                 *     
                 */
                public void setImjaPostFajl(String value) {
                    this.imjaPostFajl = value;
                }

            }

        }

    }

}
