package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502;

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
public class KvOn {

    // The root name Файл is the same as File's in the deliveryadvice package. The tree under
    // Документ differs, so a context holding both cannot select the class by root name. The file
    // attributes match File's but map to differently named fields.
    @XmlElement(name = "Документ", required = true)
    protected KvOn.Document document;
    // ИдФайл, ВерсПрог and ВерсФорм are unchecked strings and are written exactly as set.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String versProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;

    /**
     * Gets the value of the document property.
     * 
     * @return
     *     possible object is
     *     {@link KvOn.Document }
     *     
     */
    public KvOn.Document getDocument() {
        // Can return null after unmarshalling input without Документ when no schema validation is
        // active.
        return document;
    }

    /**
     * Sets the value of the document property.
     * 
     * @param value
     *     allowed object is
     *     {@link KvOn.Document }
     *     
     */
    public void setDocument(KvOn.Document value) {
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
     * Gets the value of the versProg property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersProg() {
        return versProg;
    }

    /**
     * Sets the value of the versProg property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersProg(String value) {
        this.versProg = value;
    }

    /**
     * Gets the value of the versForm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersForm() {
        return versForm;
    }

    /**
     * Sets the value of the versForm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersForm(String value) {
        this.versForm = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "svPolDok",
        "svKvit",
        "svOtprDok",
        "noProm",
        "svAdr",
        "fioDoljn"
    })
    public static class Document {

        // Six children are written in this fixed propOrder sequence. НОПром is the only optional
        // one. СвПолДок and СвОтпрДок share the type OtprPol and are distinguished only by element
        // name.
        @XmlElement(name = "СвПолДок", required = true)
        protected OtprPol svPolDok;
        @XmlElement(name = "СвКвит", required = true)
        protected KvOn.Document.SvKvit svKvit;
        @XmlElement(name = "СвОтпрДок", required = true)
        protected OtprPol svOtprDok;
        // A null noProm omits the НОПром element. Every other child here is required by the
        // schema.
        @XmlElement(name = "НОПром")
        protected KvOn.Document.NOProm noProm;
        // СвАдр itself is required, but both of its children are optional. A non-null but empty
        // SvAdr marshals as an empty СвАдр element.
        @XmlElement(name = "СвАдр", required = true)
        protected KvOn.Document.SvAdr svAdr;
        @XmlElement(name = "ФИОДолж", required = true)
        protected FIOType fioDoljn;
        // This КНД belongs to Документ and is independent of the КНД attribute on СвКвит. Set each
        // one separately.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;

        /**
         * Gets the value of the svPolDok property.
         * 
         * @return
         *     possible object is
         *     {@link OtprPol }
         *     
         */
        public OtprPol getSvPolDok() {
            return svPolDok;
        }

        /**
         * Sets the value of the svPolDok property.
         * 
         * @param value
         *     allowed object is
         *     {@link OtprPol }
         *     
         */
        public void setSvPolDok(OtprPol value) {
            this.svPolDok = value;
        }

        /**
         * Gets the value of the svKvit property.
         * 
         * @return
         *     possible object is
         *     {@link KvOn.Document.SvKvit }
         *     
         */
        public KvOn.Document.SvKvit getSvKvit() {
            return svKvit;
        }

        /**
         * Sets the value of the svKvit property.
         * 
         * @param value
         *     allowed object is
         *     {@link KvOn.Document.SvKvit }
         *     
         */
        public void setSvKvit(KvOn.Document.SvKvit value) {
            this.svKvit = value;
        }

        /**
         * Gets the value of the svOtprDok property.
         * 
         * @return
         *     possible object is
         *     {@link OtprPol }
         *     
         */
        public OtprPol getSvOtprDok() {
            return svOtprDok;
        }

        /**
         * Sets the value of the svOtprDok property.
         * 
         * @param value
         *     allowed object is
         *     {@link OtprPol }
         *     
         */
        public void setSvOtprDok(OtprPol value) {
            this.svOtprDok = value;
        }

        /**
         * Gets the value of the noProm property.
         * 
         * @return
         *     possible object is
         *     {@link KvOn.Document.NOProm }
         *     
         */
        public KvOn.Document.NOProm getNOProm() {
            // The accessor is named NOProm while the field is noProm. FIELD access means this
            // naming has no effect on the XML.
            return noProm;
        }

        /**
         * Sets the value of the noProm property.
         * 
         * @param value
         *     allowed object is
         *     {@link KvOn.Document.NOProm }
         *     
         */
        public void setNOProm(KvOn.Document.NOProm value) {
            this.noProm = value;
        }

        /**
         * Gets the value of the svAdr property.
         * 
         * @return
         *     possible object is
         *     {@link KvOn.Document.SvAdr }
         *     
         */
        public KvOn.Document.SvAdr getSvAdr() {
            return svAdr;
        }

        /**
         * Sets the value of the svAdr property.
         * 
         * @param value
         *     allowed object is
         *     {@link KvOn.Document.SvAdr }
         *     
         */
        public void setSvAdr(KvOn.Document.SvAdr value) {
            this.svAdr = value;
        }

        /**
         * Gets the value of the fioDoljn property.
         * 
         * @return
         *     possible object is
         *     {@link FIOType }
         *     
         */
        public FIOType getFioDoljn() {
            return fioDoljn;
        }

        /**
         * Sets the value of the fioDoljn property.
         * 
         * @param value
         *     allowed object is
         *     {@link FIOType }
         *     
         */
        public void setFioDoljn(FIOType value) {
            this.fioDoljn = value;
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
        @XmlType(name = "")
        public static class NOProm {

            /**
             * Both attributes are required, unchecked strings.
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


        /**
         * <p>Java class for anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "juL",
            "fl"
        })
        public static class SvAdr {

            // ЮЛ and ФЛ are both optional, and nothing here enforces one, the other or exactly
            // one. Whichever is non-null is written. When both are present, ЮЛ comes first
            // according to propOrder.
            @XmlElement(name = "ЮЛ")
            protected KvOn.Document.SvAdr.Jul juL;
            @XmlElement(name = "ФЛ")
            protected KvOn.Document.SvAdr.FL fl;

            /**
             * Gets the value of the juL property.
             * 
             * @return
             *     possible object is
             *     {@link KvOn.Document.SvAdr.Jul }
             *     
             */
            public KvOn.Document.SvAdr.Jul getJuL() {
                return juL;
            }

            /**
             * Sets the value of the juL property.
             * 
             * @param value
             *     allowed object is
             *     {@link KvOn.Document.SvAdr.Jul }
             *     
             */
            public void setJuL(KvOn.Document.SvAdr.Jul value) {
                this.juL = value;
            }

            /**
             * Gets the value of the fl property.
             * 
             * @return
             *     possible object is
             *     {@link KvOn.Document.SvAdr.FL }
             *     
             */
            public KvOn.Document.SvAdr.FL getFL() {
                return fl;
            }

            /**
             * Sets the value of the fl property.
             * 
             * @param value
             *     allowed object is
             *     {@link KvOn.Document.SvAdr.FL }
             *     
             */
            public void setFL(KvOn.Document.SvAdr.FL value) {
                this.fl = value;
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
            public static class FL {

                // ФИО is a required element, while ИННФЛ is optional and omitted when null.
                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
                @XmlAttribute(name = "ИННФЛ")
                protected String innFl;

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
                 * Gets the value of the innFl property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getInnFl() {
                    return innFl;
                }

                /**
                 * Sets the value of the innFl property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setInnFl(String value) {
                    this.innFl = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Jul {

                /**
                 * All three attributes are required strings. No format or length is checked.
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

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "imyaPinyatFajla"
        })
        public static class SvKvit {

            // Each accepted file name is one repeated ИмяПринятФайла element, in list order. An
            // empty list writes none, even though the element is required.
            @XmlElement(name = "ИмяПринятФайла", required = true)
            protected List<String> imyaPinyatFajla;
            // The dates and the time are kept as raw strings. They are never parsed or compared,
            // so their format is the caller's responsibility.
            @XmlAttribute(name = "ДатаПрин", required = true)
            protected String dataPrin;
            // This КНД is separate from Document's КНД, and the two may hold different values.
            @XmlAttribute(name = "КНД", required = true)
            protected String knd;
            @XmlAttribute(name = "НаимВидДок", required = true)
            protected String naimVidDok;
            @XmlAttribute(name = "ДатаНапр", required = true)
            protected String dataNapr;
            @XmlAttribute(name = "ВремНапр", required = true)
            protected String vremNapr;
            @XmlAttribute(name = "ДатаПост", required = true)
            protected String dataPost;
            // РегНом is the only optional attribute of СвКвит. A null value omits it.
            @XmlAttribute(name = "РегНом")
            protected String regNom;

            /**
             * Gets the value of the imyaPinyatFajla property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the imyaPinyatFajla property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getImyaPinyatFajla().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             * 
             * 
             */
            public List<String> getImyaPinyatFajla() {
                // This getter never returns null. The first call creates an empty live list, and
                // changes to that list are marshalled.
                if (imyaPinyatFajla == null) {
                    imyaPinyatFajla = new ArrayList<String>();
                }
                return this.imyaPinyatFajla;
            }

            /**
             * Gets the value of the dataPrin property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDataPrin() {
                return dataPrin;
            }

            /**
             * Sets the value of the dataPrin property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDataPrin(String value) {
                this.dataPrin = value;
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
             * Gets the value of the naimVidDok property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNaimVidDok() {
                return naimVidDok;
            }

            /**
             * Sets the value of the naimVidDok property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNaimVidDok(String value) {
                this.naimVidDok = value;
            }

            /**
             * Gets the value of the dataNapr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDataNapr() {
                return dataNapr;
            }

            /**
             * Sets the value of the dataNapr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDataNapr(String value) {
                this.dataNapr = value;
            }

            /**
             * Gets the value of the vremNapr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVremNapr() {
                return vremNapr;
            }

            /**
             * Sets the value of the vremNapr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVremNapr(String value) {
                this.vremNapr = value;
            }

            /**
             * Gets the value of the dataPost property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDataPost() {
                return dataPost;
            }

            /**
             * Sets the value of the dataPost property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDataPost(String value) {
                this.dataPost = value;
            }

            /**
             * Gets the value of the regNom property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRegNom() {
                return regNom;
            }

            /**
             * Sets the value of the regNom property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRegNom(String value) {
                this.regNom = value;
            }

        }

    }

}
