package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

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
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Документ"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ИдФайл" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ВерсПрог" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ВерсФорм" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "document"
})
@XmlRootElement(name = "Файл")
public class Dover {

    // Field access is used, so JAXB reads and writes these fields directly and never calls the
    // accessors below. Anything added to a getter or setter is skipped during marshalling and
    // unmarshalling. The names in the annotations decide the XML, not the Java field names, and
    // every name in this file is in no namespace. Документ is the only child of the root Файл
    // element.
    @XmlElement(name = "Документ", required = true)
    protected Dover.Document document;
    // JAXB does not enforce required = true by itself. A null required attribute or element is
    // simply left out of the output, and input without it leaves the field null. It becomes an
    // error only when a Schema is set on the marshaller or unmarshaller. This holds for every
    // required field in this file.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String fileId;
    // The version strings are opaque text. Nothing here parses or compares them.
    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String senderVersion;
    // This is the last root attribute. All three root attributes are plain strings and are written
    // exactly as given.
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
        // This can be null for a new instance, or after reading input without Документ when no
        // schema validation is set.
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
        // This replaces the whole Документ subtree. Nothing from the previous object is kept.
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
        // This can be null until set. No identifier is produced here automatically.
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
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}УчСвДов"/>
     *         &lt;element ref="{}СвПредст"/>
     *         &lt;element ref="{}СвДовер"/>
     *         &lt;element ref="{}СвУпПред"/>
     *         &lt;element ref="{}Удостов" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="КНД" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="КодНО" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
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

        // Child elements are written in propOrder order, not field order: УчСвДов, СвПредст,
        // СвДовер, СвУпПред, Удостов. A renamed field must also be renamed in propOrder, or
        // creating the JAXBContext fails.
        @XmlElement(name = "УчСвДов", required = true)
        protected Dover.Document.UchSvDov uchSvDov;
        // This is required by the schema. Its own content allows either, both or neither of НПЮЛ
        // and НПФЛ.
        @XmlElement(name = "СвПредст", required = true)
        protected Dover.Document.SvPredst svPredst;
        // This is required by the schema. Only its ПрДов attribute is mandatory; the nested СвЮЛФЛ
        // may be missing.
        @XmlElement(name = "СвДовер", required = true)
        protected Dover.Document.SvDover svDover;
        // This is required by the schema. It holds the representative and the list of ПолнДов
        // entries.
        @XmlElement(name = "СвУпПред", required = true)
        protected Dover.Document.SvUpPred svUpPred;
        // This is the only optional child of Документ. When null, no Удостов element is written,
        // and input without it leaves this field null.
        @XmlElement(name = "Удостов")
        protected Dover.Document.Udostov udostov;
        // КНД and КодНО are attributes of Документ itself. They are stored as plain strings with
        // no format checks.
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
            // This can return null. Callers that read УчСвДов attributes must check before
            // descending.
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
            // This is null whenever Удостов is missing, so callers must check before reading its
            // children.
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
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}СвЮЛФЛ" minOccurs="0"/>
         *       &lt;/sequence>
         *       &lt;attribute name="ПрДов" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "svJULFL"
        })
        public static class SvDover {

            // This element is optional. When null, СвДовер is written with only its ПрДов
            // attribute.
            @XmlElement(name = "СвЮЛФЛ")
            protected Dover.Document.SvDover.SvJULFL svJULFL;
            // This attribute is required by the schema. It is stored as plain text and nothing
            // here checks its value.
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
                // This can be null, including after reading valid input, because СвЮЛФЛ is
                // optional.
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
             * 
             * <p>The following schema fragment specifies the expected content contained within this class.
             * 
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;sequence>
             *         &lt;element ref="{}ЮЛ" minOccurs="0"/>
             *         &lt;element ref="{}ФЛ" minOccurs="0"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "jul",
                "fl"
            })
            public static class SvJULFL {

                // ЮЛ and ФЛ are both optional, and nothing here makes them exclusive. Either, both
                // or neither may be set. Any that are set are written with ЮЛ before ФЛ.
                @XmlElement(name = "ЮЛ")
                protected SvJurLitso jul;
                // This reuses the shared СвФизЛицо type, so that class's required ФИО, АдрРФ and
                // УдЛичн apply here too.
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
                    // The getter name differs from the field name. With field access this has no
                    // effect on the XML, but bean tools that derive property names from getters
                    // will see "JUL".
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
                    // This can be null when ФЛ is missing, even if ЮЛ is also missing.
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
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}НПЮЛ" minOccurs="0"/>
         *         &lt;element ref="{}НПФЛ" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "npjul",
            "npfl"
        })
        public static class SvPredst {

            // This follows the same pattern as ЮЛ/ФЛ. НПЮЛ reuses the СвЮрЛицо type and НПФЛ
            // reuses the СвФизЛицо type, so their content rules come from those classes. Both are
            // optional and may be set together.
            @XmlElement(name = "НПЮЛ")
            protected SvJurLitso npjul;
            // This is optional. When null, no НПФЛ element is written.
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
                // This can return null. Check both this and getNPFL() to learn which party is
                // present.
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
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}СвПред"/>
         *         &lt;element ref="{}ПолнДов" maxOccurs="unbounded"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "svPred",
            "polnDov"
        })
        public static class SvUpPred {

            // This required element is written before the ПолнДов list, as fixed by propOrder.
            @XmlElement(name = "СвПред", required = true)
            protected SvPred svPred;
            // Each list entry becomes one ПолнДов element, written in list order. The schema asks
            // for at least one entry, but an empty or null list just writes no ПолнДов element.
            @XmlElement(name = "ПолнДов", required = true)
            protected List<SvPoln> polnDov;

            /**
             * Gets the value of the svPred property.
             * 
             * @return
             *     possible object is
             *     {@link Dover.Document.SvUpPred.SvPred }
             *     
             */
            public Dover.Document.SvUpPred.SvPred getSvPred() {
                // This can be null for a new instance or for input without СвПред.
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
             * Gets the value of the polnDov property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the polnDov property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPolnDov().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link SvPoln }
             * 
             * 
             */
            public List<SvPoln> getPolnDov() {
                // Lazy creation means this getter never returns null, so callers can add to the
                // result directly. There is no setter, so entries are changed only through this
                // reference.
                if (polnDov == null) {
                    // The list is created on the first call. A fresh object, or input without any
                    // ПолнДов, keeps the field null until then.
                    polnDov = new ArrayList<SvPoln>();
                }
                // This returns the live list, not a copy. Changes made through it appear in the
                // next marshal.
                return this.polnDov;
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
             *         &lt;element ref="{}СвОрг" minOccurs="0"/>
             *         &lt;element ref="{}СведФизЛ"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "svOrg",
                "svedFizL"
            })
            public static class SvPred {

                // This is optional. When null, СвПред holds only СведФизЛ.
                @XmlElement(name = "СвОрг")
                protected Dover.Document.SvUpPred.SvPred.SvOrg svOrg;
                // This is required and reuses the shared СвФизЛицо type. Its ФИО, АдрРФ and УдЛичн
                // are therefore all required here too.
                @XmlElement(name = "СведФизЛ", required = true)
                protected SvFizLitso svedFizL;

                /**
                 * Gets the value of the svOrg property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Dover.Document.SvUpPred.SvPred.SvOrg }
                 *     
                 */
                public Dover.Document.SvUpPred.SvPred.SvOrg getSvOrg() {
                    // This can return null because СвОрг is optional.
                    return svOrg;
                }

                /**
                 * Sets the value of the svOrg property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Dover.Document.SvUpPred.SvPred.SvOrg }
                 *     
                 */
                public void setSvOrg(Dover.Document.SvUpPred.SvPred.SvOrg value) {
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
                 * 
                 * <p>The following schema fragment specifies the expected content contained within this class.
                 * 
                 * <pre>
                 * &lt;complexType>
                 *   &lt;complexContent>
                 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
                 *       &lt;sequence>
                 *         &lt;element ref="{}АдрРФ"/>
                 *       &lt;/sequence>
                 *       &lt;attribute name="НаимОрг" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
                 *       &lt;attribute name="ИННЮЛ" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
                 *       &lt;attribute name="КПП" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
                 *       &lt;attribute name="ОГРН" type="{http://www.w3.org/2001/XMLSchema}string" />
                 *     &lt;/restriction>
                 *   &lt;/complexContent>
                 * &lt;/complexType>
                 * </pre>
                 * 
                 * 
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "adrRF"
                })
                public static class SvOrg {

                    // The address element is required and is the only child of СвОрг. Its content
                    // rules come from AdrRFType.
                    @XmlElement(name = "АдрРФ", required = true)
                    protected AdrRFType adrRF;
                    // НаимОрг, ИННЮЛ and КПП are required attributes. The values are stored as
                    // given, with no length or digit checks.
                    @XmlAttribute(name = "НаимОрг", required = true)
                    protected String naimOrg;
                    @XmlAttribute(name = "ИННЮЛ", required = true)
                    protected String innJUL;
                    @XmlAttribute(name = "КПП", required = true)
                    protected String kpp;
                    // This attribute is optional. When null, no ОГРН attribute is written.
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
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="НомДовер" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="ДатаНач" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="ДатаОкон" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UchSvDov {

            @XmlAttribute(name = "НомДовер", required = true)
            protected String nomDover;
            /**
             * Dates are kept as plain strings and written verbatim. No date format is parsed or
             * checked, and nothing compares this with ДатаОкон.
             */
            @XmlAttribute(name = "ДатаНач", required = true)
            protected String dataNach;
            /**
             * This is optional. When null, no ДатаОкон attribute is written.
             */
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
                // This can be null until set, since nothing here assigns a number.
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
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}СвОрган" minOccurs="0"/>
         *         &lt;element ref="{}СвФизЛиц"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "svOrgan",
            "svFizLitz"
        })
        public static class Udostov {

            // This is optional. When null, Удостов holds only СвФизЛиц.
            @XmlElement(name = "СвОрган")
            protected Dover.Document.Udostov.SvOrgan svOrgan;
            // This is required. It uses its own nested type rather than the shared СвФизЛицо: here
            // АдрРФ is optional and there is no УдЛичн.
            @XmlElement(name = "СвФизЛиц", required = true)
            protected Dover.Document.Udostov.SvFizLitz svFizLitz;

            /**
             * Gets the value of the svOrgan property.
             * 
             * @return
             *     possible object is
             *     {@link Dover.Document.Udostov.SvOrgan }
             *     
             */
            public Dover.Document.Udostov.SvOrgan getSvOrgan() {
                return svOrgan;
            }

            /**
             * Sets the value of the svOrgan property.
             * 
             * @param value
             *     allowed object is
             *     {@link Dover.Document.Udostov.SvOrgan }
             *     
             */
            public void setSvOrgan(Dover.Document.Udostov.SvOrgan value) {
                this.svOrgan = value;
            }

            /**
             * Gets the value of the svFizLitz property.
             * 
             * @return
             *     possible object is
             *     {@link Dover.Document.Udostov.SvFizLitz }
             *     
             */
            public Dover.Document.Udostov.SvFizLitz getSvFizLitz() {
                // This can be null for a new instance, or for input without СвФизЛиц when no
                // schema validation is set.
                return svFizLitz;
            }

            /**
             * Sets the value of the svFizLitz property.
             * 
             * @param value
             *     allowed object is
             *     {@link Dover.Document.Udostov.SvFizLitz }
             *     
             */
            public void setSvFizLitz(Dover.Document.Udostov.SvFizLitz value) {
                this.svFizLitz = value;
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
             *         &lt;element ref="{}АдрРФ" minOccurs="0"/>
             *       &lt;/sequence>
             *       &lt;attribute name="ИННФЛ" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "fio",
                "adrRF"
            })
            public static class SvFizLitz {

                // ФИО is the only required child in this nested type. It is written before АдрРФ.
                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
                // This is optional. When null, no АдрРФ element is written.
                @XmlElement(name = "АдрРФ")
                protected AdrRFType adrRF;
                // This is optional. The accessor here is getInnFL, while SvFizLitso uses getInnfl,
                // so code handling both person types must use each name.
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
             * 
             * <p>The following schema fragment specifies the expected content contained within this class.
             * 
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;attribute name="НаимОрг" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="ИННЮЛ" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="КПП" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="ОГРН" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SvOrgan {

                /**
                 * SvOrgan has the same four attributes as SvUpPred.SvPred.SvOrg but no АдрРФ
                 * element. The two classes are unrelated, so a value of one cannot be passed where
                 * the other is expected.
                 */
                @XmlAttribute(name = "НаимОрг", required = true)
                protected String naimOrg;
                @XmlAttribute(name = "ИННЮЛ", required = true)
                protected String innJUL;
                @XmlAttribute(name = "КПП", required = true)
                protected String kpp;
                /**
                 * This is optional. When null, no ОГРН attribute is written.
                 */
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
