package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "document"
})
@XmlRootElement(name = "Файл")
public class Dover {

    // Of the classes shown, only Dover carries @XmlRootElement, with the name "Файл". It can be
    // marshalled on its own, while a nested type marshalled alone needs a JAXBElement wrapper.
    // Документ is the single child element listed in propOrder.
    @XmlElement(name = "Документ", required = true)
    protected Dover.Document document;
    // The Java field names differ from the XML names; the names in the annotations are what appear
    // in the XML. Renaming a field therefore changes nothing in the output, except for element
    // fields listed in propOrder, whose names must match that list.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String fileId;
    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String senderVersion;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String formatVersion;

    /**
     * Gets the value of the document property.
     *
     * @return
     *     possible object is
     *     {@link Dover.Document }
     *
     */
    public Dover.Document getDocument() {
        // No lazy creation here: this returns null until set or filled by unmarshalling, so
        // callers must check.
        return document;
    }

    /**
     * Sets the value of the document property.
     *
     * @param value
     *     allowed object is
     *     {@link Dover.Document }
     *
     */
    public void setDocument(Dover.Document value) {
        this.document = value;
    }

    /**
     * Gets the value of the fileId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * Sets the value of the fileId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFileId(String value) {
        this.fileId = value;
    }

    /**
     * Gets the value of the senderVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSenderVersion() {
        return senderVersion;
    }

    /**
     * Sets the value of the senderVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSenderVersion(String value) {
        this.senderVersion = value;
    }

    /**
     * Gets the value of the formatVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFormatVersion() {
        return formatVersion;
    }

    /**
     * Sets the value of the formatVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFormatVersion(String value) {
        this.formatVersion = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "uchSvDov",
            "svPredst",
            "svDover",
            "svUpPred",
            "udostov"
    })
    public static class Document {

        // Element order in the output follows propOrder: УчСвДов, СвПредст, СвДовер, СвУпПред,
        // Удостов. Renaming any of these fields needs the same change in propOrder, otherwise
        // JAXBContext creation fails with an IllegalAnnotationsException.
        @XmlElement(name = "УчСвДов", required = true)
        protected UchSvDov uchSvDov;
        @XmlElement(name = "СвПредст", required = true)
        protected SvPredst svPredst;
        @XmlElement(name = "СвДовер", required = true)
        protected SvDover svDover;
        @XmlElement(name = "СвУпПред", required = true)
        protected SvUpPred svUpPred;
        // Удостов is the only optional element of Документ. A null value leaves it out entirely,
        // while the four required ones are still only schema hints and may be null in Java.
        @XmlElement(name = "Удостов")
        protected Udostov udostov;
        // КНД and КодНО are attributes, so they are not listed in propOrder and their output order
        // does not depend on it.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;
        @XmlAttribute(name = "КодНО", required = true)
        protected String codeNO;

        /**
         * Gets the value of the uchSvDov property.
         *
         * @return
         *     possible object is
         *     {@link Dover.Document.UchSvDov }
         *
         */
        public Dover.Document.UchSvDov getUchSvDov() {
            // Plain field return, which may be null.
            return uchSvDov;
        }

        /**
         * Sets the value of the uchSvDov property.
         *
         * @param value
         *     allowed object is
         *     {@link Dover.Document.UchSvDov }
         *
         */
        public void setUchSvDov(Dover.Document.UchSvDov value) {
            this.uchSvDov = value;
        }

        /**
         * Gets the value of the svPredst property.
         *
         * @return
         *     possible object is
         *     {@link Dover.Document.SvPredst }
         *
         */
        public Dover.Document.SvPredst getSvPredst() {
            return svPredst;
        }

        /**
         * Sets the value of the svPredst property.
         *
         * @param value
         *     allowed object is
         *     {@link Dover.Document.SvPredst }
         *
         */
        public void setSvPredst(Dover.Document.SvPredst value) {
            this.svPredst = value;
        }

        /**
         * Gets the value of the svDover property.
         *
         * @return
         *     possible object is
         *     {@link Dover.Document.SvDover }
         *
         */
        public Dover.Document.SvDover getSvDover() {
            return svDover;
        }

        /**
         * Sets the value of the svDover property.
         *
         * @param value
         *     allowed object is
         *     {@link Dover.Document.SvDover }
         *
         */
        public void setSvDover(Dover.Document.SvDover value) {
            this.svDover = value;
        }

        /**
         * Gets the value of the svUpPred property.
         *
         * @return
         *     possible object is
         *     {@link Dover.Document.SvUpPred }
         *
         */
        public Dover.Document.SvUpPred getSvUpPred() {
            return svUpPred;
        }

        /**
         * Sets the value of the svUpPred property.
         *
         * @param value
         *     allowed object is
         *     {@link Dover.Document.SvUpPred }
         *
         */
        public void setSvUpPred(Dover.Document.SvUpPred value) {
            this.svUpPred = value;
        }

        /**
         * Gets the value of the udostov property.
         *
         * @return
         *     possible object is
         *     {@link Dover.Document.Udostov }
         *
         */
        public Dover.Document.Udostov getUdostov() {
            return udostov;
        }

        /**
         * Sets the value of the udostov property.
         *
         * @param value
         *     allowed object is
         *     {@link Dover.Document.Udostov }
         *
         */
        public void setUdostov(Dover.Document.Udostov value) {
            this.udostov = value;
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
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "svJULFL"
        })
        public static class SvDover {

            // СвЮЛФЛ is optional, and a null value omits it. ПрДов is a required attribute by
            // schema but is not checked here.
            @XmlElement(name = "СвЮЛФЛ")
            protected Dover.Document.SvDover.SvJULFL svJULFL;
            @XmlAttribute(name = "ПрДов", required = true)
            protected String prDov;

            /**
             * Gets the value of the svJULFL property.
             *
             * @return
             *     possible object is
             *     {@link Dover.Document.SvDover.SvJULFL }
             *
             */
            public Dover.Document.SvDover.SvJULFL getSvJULFL() {
                return svJULFL;
            }

            /**
             * Sets the value of the svJULFL property.
             *
             * @param value
             *     allowed object is
             *     {@link Dover.Document.SvDover.SvJULFL }
             *
             */
            public void setSvJULFL(Dover.Document.SvDover.SvJULFL value) {
                this.svJULFL = value;
            }

            /**
             * Gets the value of the prDov property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getPrDov() {
                return prDov;
            }

            /**
             * Sets the value of the prDov property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setPrDov(String value) {
                this.prDov = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "jul",
                    "fl"
            })
            public static class SvJULFL {

                // The accessor names getJUL and setJUL do not match the field name jul. With field
                // access JAXB ignores the accessors, so this does not affect binding. A rename
                // must touch the field and the "jul" entry in propOrder, not the methods.
                @XmlElement(name = "ЮЛ")
                protected SvJurLitso jul;
                // ЮЛ and ФЛ are both optional, and nothing here requires exactly one of them. If
                // both are set, both are written, ЮЛ first as propOrder dictates.
                @XmlElement(name = "ФЛ")
                protected SvFizLitso fl;

                /**
                 * Gets the value of the jul property.
                 *
                 * @return
                 *     possible object is
                 *     {@link SvJurLitso }
                 *
                 */
                public SvJurLitso getJUL() {
                    return jul;
                }

                /**
                 * Sets the value of the jul property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link SvJurLitso }
                 *
                 */
                public void setJUL(SvJurLitso value) {
                    this.jul = value;
                }

                /**
                 * Gets the value of the fl property.
                 *
                 * @return
                 *     possible object is
                 *     {@link SvFizLitso }
                 *
                 */
                public SvFizLitso getFL() {
                    return fl;
                }

                /**
                 * Sets the value of the fl property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link SvFizLitso }
                 *
                 */
                public void setFL(SvFizLitso value) {
                    this.fl = value;
                }

            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "npjul",
                "npfl"
        })
        public static class SvPredst {

            // Same rule as SvJULFL: НПЮЛ and НПФЛ may both be null or both set. The accessor names
            // again differ from the field names, so propOrder must follow the fields npjul and
            // npfl.
            @XmlElement(name = "НПЮЛ")
            protected SvJurLitso npjul;
            @XmlElement(name = "НПФЛ")
            protected SvFizLitso npfl;

            /**
             * Gets the value of the npjul property.
             *
             * @return
             *     possible object is
             *     {@link SvJurLitso }
             *
             */
            public SvJurLitso getNPJUL() {
                return npjul;
            }

            /**
             * Sets the value of the npjul property.
             *
             * @param value
             *     allowed object is
             *     {@link SvJurLitso }
             *
             */
            public void setNPJUL(SvJurLitso value) {
                this.npjul = value;
            }

            /**
             * Gets the value of the npfl property.
             *
             * @return
             *     possible object is
             *     {@link SvFizLitso }
             *
             */
            public SvFizLitso getNPFL() {
                return npfl;
            }

            /**
             * Sets the value of the npfl property.
             *
             * @param value
             *     allowed object is
             *     {@link SvFizLitso }
             *
             */
            public void setNPFL(SvFizLitso value) {
                this.npfl = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "prOblPoln",
                "svPred"
        })
        public static class SvUpPred {

            // ПрОблПолн may repeat. The list keeps insertion order, and that order is the order of
            // the elements in the output.
            @XmlElement(name = "ПрОблПолн", required = true)
            protected List<String> prOblPoln;
            // Required by schema only, so it can be null after construction or after reading a
            // document that lacks it.
            @XmlElement(name = "СвПред", required = true)
            protected Dover.Document.SvUpPred.SvPred svPred;

            /**
             * Gets the value of the prOblPoln property.
             *
             * <p>This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the prOblPoln property.
             *
             * <p>For example, to add a new item, do as follows:
             * <pre>
             *    getPrOblPoln().add(newItem);
             * </pre>
             *
             *
             * <p>Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             */
            public List<String> getPrOblPoln() {
                // Lazy creation: a document with no ПрОблПолн elements still yields an empty list
                // here, not null. Since no setter exists, adding to this returned reference is the
                // only way to fill the list from code.
                if (prOblPoln == null) {
                    prOblPoln = new ArrayList<String>();
                }
                return this.prOblPoln;
            }

            /**
             * Gets the value of the svPred property.
             *
             * @return
             *     possible object is
             *     {@link Dover.Document.SvUpPred.SvPred }
             *
             */
            public Dover.Document.SvUpPred.SvPred getSvPred() {
                return svPred;
            }

            /**
             * Sets the value of the svPred property.
             *
             * @param value
             *     allowed object is
             *     {@link Dover.Document.SvUpPred.SvPred }
             *
             */
            public void setSvPred(Dover.Document.SvUpPred.SvPred value) {
                this.svPred = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "svOrg",
                    "svedFizL"
            })
            public static class SvPred {

                // СвОрг is optional and СведФизЛ is required. SvFizLitso itself requires ФИО,
                // АдрРФ and УдЛичн by schema, so a schema-valid СведФизЛ carries all three.
                @XmlElement(name = "СвОрг")
                protected SvOrg svOrg;
                @XmlElement(name = "СведФизЛ", required = true)
                protected SvFizLitso svedFizL;

                /**
                 * Gets the value of the svOrg property.
                 *
                 * @return
                 *     possible object is
                 *     {@link SvOrg }
                 *
                 */
                public SvOrg getSvOrg() {
                    return svOrg;
                }

                /**
                 * Sets the value of the svOrg property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link SvOrg }
                 *
                 */
                public void setSvOrg(SvOrg value) {
                    this.svOrg = value;
                }

                /**
                 * Gets the value of the svedFizL property.
                 *
                 * @return
                 *     possible object is
                 *     {@link SvFizLitso }
                 *
                 */
                public SvFizLitso getSvedFizL() {
                    return svedFizL;
                }

                /**
                 * Sets the value of the svedFizL property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link SvFizLitso }
                 *
                 */
                public void setSvedFizL(SvFizLitso value) {
                    this.svedFizL = value;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                        "adrRF"
                })
                public static class SvOrg {

                    // This class and Udostov.SvOrgan share the same four attributes, but only this
                    // one has the АдрРФ element. They are separate classes, so a change to one is
                    // not reflected in the other.
                    @XmlElement(name = "АдрРФ", required = true)
                    protected AdrRFType adrRF;
                    @XmlAttribute(name = "НаимОрг", required = true)
                    protected String naimOrg;
                    @XmlAttribute(name = "ИННЮЛ", required = true)
                    protected String innJUL;
                    @XmlAttribute(name = "КПП", required = true)
                    protected String kpp;
                    // ОГРН is the only optional attribute here. When it is null, it is omitted
                    // from the element.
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
                     * Gets the value of the innJUL property.
                     *
                     * @return
                     *     possible object is
                     *     {@link String }
                     *
                     */
                    public String getInnJUL() {
                        return innJUL;
                    }

                    /**
                     * Sets the value of the innJUL property.
                     *
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *
                     */
                    public void setInnJUL(String value) {
                        this.innJUL = value;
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

                }

            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UchSvDov {

            /**
             * Only attributes, so there is no propOrder. Dates are kept as strings without
             * parsing, and ДатаОкон is optional. This class does not compare ДатаНач with
             * ДатаОкон.
             */
            @XmlAttribute(name = "НомДовер", required = true)
            protected String nomDover;
            @XmlAttribute(name = "ДатаНач", required = true)
            protected String dataNach;
            @XmlAttribute(name = "ДатаОкон")
            protected String dataOkon;

            /**
             * Gets the value of the nomDover property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNomDover() {
                return nomDover;
            }

            /**
             * Sets the value of the nomDover property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNomDover(String value) {
                this.nomDover = value;
            }

            /**
             * Gets the value of the dataNach property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDataNach() {
                return dataNach;
            }

            /**
             * Sets the value of the dataNach property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDataNach(String value) {
                this.dataNach = value;
            }

            /**
             * Gets the value of the dataOkon property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDataOkon() {
                return dataOkon;
            }

            /**
             * Sets the value of the dataOkon property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDataOkon(String value) {
                this.dataOkon = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "svOrgan",
                "svFizLitz"
        })
        public static class Udostov {

            // СвОрган is optional and СвФизЛиц is required by schema. In the output they appear in
            // that order.
            @XmlElement(name = "СвОрган")
            protected SvOrgan svOrgan;
            @XmlElement(name = "СвФизЛиц", required = true)
            protected SvFizLitz svFizLitz;

            /**
             * Gets the value of the svOrgan property.
             *
             * @return
             *     possible object is
             *     {@link SvOrgan }
             *
             */
            public SvOrgan getSvOrgan() {
                return svOrgan;
            }

            /**
             * Sets the value of the svOrgan property.
             *
             * @param value
             *     allowed object is
             *     {@link SvOrgan }
             *
             */
            public void setSvOrgan(SvOrgan value) {
                this.svOrgan = value;
            }

            /**
             * Gets the value of the svFizLitz property.
             *
             * @return
             *     possible object is
             *     {@link SvFizLitz }
             *
             */
            public SvFizLitz getSvFizLitz() {
                return svFizLitz;
            }

            /**
             * Sets the value of the svFizLitz property.
             *
             * @param value
             *     allowed object is
             *     {@link SvFizLitz }
             *
             */
            public void setSvFizLitz(SvFizLitz value) {
                this.svFizLitz = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "fio",
                    "adrRF"
            })
            public static class SvFizLitz {

                // Differs from SvFizLitso: only ФИО is required here, АдрРФ and ИННФЛ are
                // optional, and there is no УдЛичн. Pick the class by the element being built.
                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
                @XmlElement(name = "АдрРФ")
                protected AdrRFType adrRF;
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
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SvOrgan {

                /**
                 * Attributes only, with no address element, unlike SvUpPred.SvPred.SvOrg. ОГРН is
                 * the one optional attribute.
                 */
                @XmlAttribute(name = "НаимОрг", required = true)
                protected String naimOrg;
                @XmlAttribute(name = "ИННЮЛ", required = true)
                protected String innJUL;
                @XmlAttribute(name = "КПП", required = true)
                protected String kpp;
                @XmlAttribute(name = "ОГРН")
                protected String ogrn;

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
                 * Gets the value of the innJUL property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getInnJUL() {
                    return innJUL;
                }

                /**
                 * Sets the value of the innJUL property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setInnJUL(String value) {
                    this.innJUL = value;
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

            }

        }

    }

}
