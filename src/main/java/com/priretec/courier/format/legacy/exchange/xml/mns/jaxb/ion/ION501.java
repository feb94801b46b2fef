package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *       &lt;attribute name="ВерсПрог" type="{http://www.w3.org/2001/XMLSchema}string" />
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
public class ION501 {

    // This is the only class here with a root element, so a whole file is read and written through
    // ION501. The nested types can be marshalled on their own only inside a JAXBElement. propOrder
    // names this field, so renaming it without updating propOrder makes JAXB context creation
    // fail.
    @XmlElement(name = "Документ", required = true)
    protected ION501.Document document;
    // ИдФайл and ВерсФорм are required by the schema. Without a schema on the marshaller, an unset
    // field produces no attribute and no error. Unmarshalled input that lacks either attribute
    // leaves the field null.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    // ВерсПрог is optional. It may be null after reading, and it is omitted on writing when null.
    @XmlAttribute(name = "ВерсПрог")
    protected String versProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;

    /**
     * Gets the value of the document property.
     * 
     * @return
     *     possible object is
     *     {@link ION501.Document }
     *     
     */
    public ION501.Document getDocument() {
        // Returns null until the document is set or unmarshalled, so check it before walking into
        // the nested parts.
        return document;
    }

    /**
     * Sets the value of the document property.
     * 
     * @param value
     *     allowed object is
     *     {@link ION501.Document }
     *     
     */
    public void setDocument(ION501.Document value) {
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
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}СвНП"/>
     *         &lt;element ref="{}СвОтпр"/>
     *         &lt;element ref="{}Подписант"/>
     *         &lt;element ref="{}ЗапрИнфУсл"/>
     *       &lt;/sequence>
     *       &lt;attribute name="КНД" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="ДатаДок" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "svNP",
        "svOtpr",
        "podpisant",
        "zaprInfUsl"
    })
    public static class Document {

        // Child elements are written in propOrder order, which follows the schema sequence.
        // Reordering that list produces XML the schema rejects. Attributes are not listed in
        // propOrder because their order in XML carries no meaning. The nested types are static so
        // that JAXB can create them without an enclosing instance.
        @XmlElement(name = "СвНП", required = true)
        protected ION501.Document.SvNP svNP;
        @XmlElement(name = "СвОтпр", required = true)
        protected ION501.Document.SvOtpr svOtpr;
        @XmlElement(name = "Подписант", required = true)
        protected ION501.Document.Podpisant podpisant;
        @XmlElement(name = "ЗапрИнфУсл", required = true)
        protected ION501.Document.ZaprInfUsl zaprInfUsl;
        // КНД and ДатаДок are kept as plain strings. No format is checked, and the text set here
        // is written exactly as given.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;
        // ДатаДок is a String, not a calendar type, so the caller decides its textual form.
        // Nothing here parses or validates it.
        @XmlAttribute(name = "ДатаДок", required = true)
        protected String dataDok;

        /**
         * Gets the value of the svNP property.
         * 
         * @return
         *     possible object is
         *     {@link ION501.Document.SvNP }
         *     
         */
        public ION501.Document.SvNP getSvNP() {
            // Each of the four child getters returns null until its part is set or read. The
            // schema requires all four, but nothing in this class checks that they are present.
            return svNP;
        }

        /**
         * Sets the value of the svNP property.
         * 
         * @param value
         *     allowed object is
         *     {@link ION501.Document.SvNP }
         *     
         */
        public void setSvNP(ION501.Document.SvNP value) {
            this.svNP = value;
        }

        /**
         * Gets the value of the svOtpr property.
         * 
         * @return
         *     possible object is
         *     {@link ION501.Document.SvOtpr }
         *     
         */
        public ION501.Document.SvOtpr getSvOtpr() {
            return svOtpr;
        }

        /**
         * Sets the value of the svOtpr property.
         * 
         * @param value
         *     allowed object is
         *     {@link ION501.Document.SvOtpr }
         *     
         */
        public void setSvOtpr(ION501.Document.SvOtpr value) {
            this.svOtpr = value;
        }

        /**
         * Gets the value of the podpisant property.
         * 
         * @return
         *     possible object is
         *     {@link ION501.Document.Podpisant }
         *     
         */
        public ION501.Document.Podpisant getPodpisant() {
            return podpisant;
        }

        /**
         * Sets the value of the podpisant property.
         * 
         * @param value
         *     allowed object is
         *     {@link ION501.Document.Podpisant }
         *     
         */
        public void setPodpisant(ION501.Document.Podpisant value) {
            this.podpisant = value;
        }

        /**
         * Gets the value of the zaprInfUsl property.
         * 
         * @return
         *     possible object is
         *     {@link ION501.Document.ZaprInfUsl }
         *     
         */
        public ION501.Document.ZaprInfUsl getZaprInfUsl() {
            return zaprInfUsl;
        }

        /**
         * Sets the value of the zaprInfUsl property.
         * 
         * @param value
         *     allowed object is
         *     {@link ION501.Document.ZaprInfUsl }
         *     
         */
        public void setZaprInfUsl(ION501.Document.ZaprInfUsl value) {
            this.zaprInfUsl = value;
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
         * Gets the value of the dataDok property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDataDok() {
            return dataDok;
        }

        /**
         * Sets the value of the dataDok property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDataDok(String value) {
            this.dataDok = value;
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
         *         &lt;element ref="{}ФИО" minOccurs="0"/>
         *       &lt;/sequence>
         *       &lt;attribute name="ПрПодп" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="Должн" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "fio"
        })
        public static class Podpisant {

            // ФИО is optional in this type (minOccurs 0). In NPFL and SvOtprFL it is required. So
            // getFio may return null here even for valid input.
            @XmlElement(name = "ФИО")
            protected FIOType fio;
            // ПрПодп is required and Должн is optional. A null Должн writes no attribute.
            @XmlAttribute(name = "ПрПодп", required = true)
            protected String prPodp;
            @XmlAttribute(name = "Должн")
            protected String dolzhn;

            /**
             * Gets the value of the fio property.
             * 
             * @return
             *     possible object is
             *     {@link FIOType }
             *     
             */
            public FIOType getFio() {
                // May return null, both for valid input without ФИО and when nothing was set.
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
             * Gets the value of the prPodp property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPrPodp() {
                return prPodp;
            }

            /**
             * Sets the value of the prPodp property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPrPodp(String value) {
                this.prPodp = value;
            }

            /**
             * Gets the value of the dolzhn property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDolzhn() {
                return dolzhn;
            }

            /**
             * Sets the value of the dolzhn property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDolzhn(String value) {
                this.dolzhn = value;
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
         *         &lt;element ref="{}АдрРФ"/>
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
            "npJUL",
            "npFL",
            "adrRF"
        })
        public static class SvNP {

            // НПЮЛ and НПФЛ are both optional, and nothing here enforces that exactly one is set.
            // If both are set, both are written, with НПЮЛ first. If neither is set, only АдрРФ
            // appears. Readers should test each one for null.
            @XmlElement(name = "НПЮЛ")
            protected ION501.Document.SvNP.NPJUL npJUL;
            @XmlElement(name = "НПФЛ")
            protected ION501.Document.SvNP.NPFL npFL;
            // АдрРФ is the one required child of this element and is written last, after the
            // optional НПЮЛ and НПФЛ.
            @XmlElement(name = "АдрРФ", required = true)
            protected AdrRFType adrRF;

            /**
             * Gets the value of the npJUL property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.SvNP.NPJUL }
             *     
             */
            public ION501.Document.SvNP.NPJUL getNpJUL() {
                // Null whenever the input carried НПФЛ instead, so callers cannot assume either
                // getter returns a value.
                return npJUL;
            }

            /**
             * Sets the value of the npJUL property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.SvNP.NPJUL }
             *     
             */
            public void setNpJUL(ION501.Document.SvNP.NPJUL value) {
                this.npJUL = value;
            }

            /**
             * Gets the value of the npFL property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.SvNP.NPFL }
             *     
             */
            public ION501.Document.SvNP.NPFL getNpFL() {
                return npFL;
            }

            /**
             * Sets the value of the npFL property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.SvNP.NPFL }
             *     
             */
            public void setNpFL(ION501.Document.SvNP.NPFL value) {
                this.npFL = value;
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
                "fio"
            })
            public static class NPFL {

                // ФИО is required in this type. ИННФЛ below is optional and may be null.
                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
                // ИННФЛ is held as text, so no length or digit check is applied.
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
             *       &lt;attribute name="КПП" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class NPJUL {

                /**
                 * This type has no child elements, so it has no propOrder; all of its data sits in
                 * attributes.
                 */
                @XmlAttribute(name = "НаимОрг", required = true)
                protected String orgName;
                @XmlAttribute(name = "ИННЮЛ", required = true)
                protected String innJUL;
                /**
                 * КПП is optional here but required in SvOtprJUL, which otherwise has the same
                 * attributes. The two classes are separate types and are not interchangeable.
                 */
                @XmlAttribute(name = "КПП")
                protected String kpp;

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
         *         &lt;element ref="{}СвОтпрЮЛ" minOccurs="0"/>
         *         &lt;element ref="{}СвОтпрФЛ" minOccurs="0"/>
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
            "svOtprJUL",
            "svOtprFL"
        })
        public static class SvOtpr {

            // Both children are optional, and nothing enforces a choice between them. If a
            // non-null SvOtpr has neither child set, it is written as an empty element.
            @XmlElement(name = "СвОтпрЮЛ")
            protected ION501.Document.SvOtpr.SvOtprJUL svOtprJUL;
            @XmlElement(name = "СвОтпрФЛ")
            protected ION501.Document.SvOtpr.SvOtprFL svOtprFL;

            /**
             * Gets the value of the svOtprJUL property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.SvOtpr.SvOtprJUL }
             *     
             */
            public ION501.Document.SvOtpr.SvOtprJUL getSvOtprJUL() {
                // Null whenever the input carried СвОтпрФЛ instead or neither was present.
                return svOtprJUL;
            }

            /**
             * Sets the value of the svOtprJUL property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.SvOtpr.SvOtprJUL }
             *     
             */
            public void setSvOtprJUL(ION501.Document.SvOtpr.SvOtprJUL value) {
                this.svOtprJUL = value;
            }

            /**
             * Gets the value of the svOtprFL property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.SvOtpr.SvOtprFL }
             *     
             */
            public ION501.Document.SvOtpr.SvOtprFL getSvOtprFL() {
                return svOtprFL;
            }

            /**
             * Sets the value of the svOtprFL property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.SvOtpr.SvOtprFL }
             *     
             */
            public void setSvOtprFL(ION501.Document.SvOtpr.SvOtprFL value) {
                this.svOtprFL = value;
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
                "fio"
            })
            public static class SvOtprFL {

                // SvOtprFL has the same shape as NPFL but is a separate class. ФИО is required and
                // ИННФЛ is optional.
                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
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
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SvOtprJUL {

                /**
                 * This type has no child elements, so it has no propOrder. All three attributes
                 * are required.
                 */
                @XmlAttribute(name = "НаимОрг", required = true)
                protected String orgName;
                @XmlAttribute(name = "ИННЮЛ", required = true)
                protected String innJUL;
                /**
                 * Unlike NPJUL, КПП is required here. Copying an NPJUL whose КПП is null would
                 * leave this attribute out.
                 */
                @XmlAttribute(name = "КПП", required = true)
                protected String kpp;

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
         *         &lt;element ref="{}СпрРасБюд" minOccurs="0"/>
         *         &lt;element ref="{}ВыпОперРас" minOccurs="0"/>
         *         &lt;element ref="{}ПеречНалДекл" minOccurs="0"/>
         *         &lt;element ref="{}АктСвер" minOccurs="0"/>
         *       &lt;/sequence>
         *       &lt;attribute name="ИФНС" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="КодЗапр" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="ФормОтв" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "sprRasByudzh",
            "vypOperRas",
            "perechNalDekl",
            "aktSver"
        })
        public static class ZaprInfUsl {

            // All four request parts are optional and independent. This class accepts any
            // combination, including none. Each part that is set is written in propOrder order.
            @XmlElement(name = "СпрРасБюд")
            protected ION501.Document.ZaprInfUsl.SprRasByudzh sprRasByudzh;
            @XmlElement(name = "ВыпОперРас")
            protected ION501.Document.ZaprInfUsl.VypOperRas vypOperRas;
            @XmlElement(name = "ПеречНалДекл")
            protected ION501.Document.ZaprInfUsl.PerechNalDekl perechNalDekl;
            @XmlElement(name = "АктСвер")
            protected ION501.Document.ZaprInfUsl.AktSver aktSver;
            // ИФНС, КодЗапр and ФормОтв are required but stored as text with no check. Null values
            // are omitted on output unless a schema is set for validation.
            @XmlAttribute(name = "ИФНС", required = true)
            protected String ifns;
            @XmlAttribute(name = "КодЗапр", required = true)
            protected String kodZapr;
            @XmlAttribute(name = "ФормОтв", required = true)
            protected String formOtv;

            /**
             * Gets the value of the sprRasByudzh property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.ZaprInfUsl.SprRasByudzh }
             *     
             */
            public ION501.Document.ZaprInfUsl.SprRasByudzh getSprRasByudzh() {
                return sprRasByudzh;
            }

            /**
             * Sets the value of the sprRasByudzh property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.ZaprInfUsl.SprRasByudzh }
             *     
             */
            public void setSprRasByudzh(ION501.Document.ZaprInfUsl.SprRasByudzh value) {
                this.sprRasByudzh = value;
            }

            /**
             * Gets the value of the vypOperRas property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.ZaprInfUsl.VypOperRas }
             *     
             */
            public ION501.Document.ZaprInfUsl.VypOperRas getVypOperRas() {
                return vypOperRas;
            }

            /**
             * Sets the value of the vypOperRas property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.ZaprInfUsl.VypOperRas }
             *     
             */
            public void setVypOperRas(ION501.Document.ZaprInfUsl.VypOperRas value) {
                this.vypOperRas = value;
            }

            /**
             * Gets the value of the perechNalDekl property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.ZaprInfUsl.PerechNalDekl }
             *     
             */
            public ION501.Document.ZaprInfUsl.PerechNalDekl getPerechNalDekl() {
                return perechNalDekl;
            }

            /**
             * Sets the value of the perechNalDekl property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.ZaprInfUsl.PerechNalDekl }
             *     
             */
            public void setPerechNalDekl(ION501.Document.ZaprInfUsl.PerechNalDekl value) {
                this.perechNalDekl = value;
            }

            /**
             * Gets the value of the aktSver property.
             * 
             * @return
             *     possible object is
             *     {@link ION501.Document.ZaprInfUsl.AktSver }
             *     
             */
            public ION501.Document.ZaprInfUsl.AktSver getAktSver() {
                return aktSver;
            }

            /**
             * Sets the value of the aktSver property.
             * 
             * @param value
             *     allowed object is
             *     {@link ION501.Document.ZaprInfUsl.AktSver }
             *     
             */
            public void setAktSver(ION501.Document.ZaprInfUsl.AktSver value) {
                this.aktSver = value;
            }

            /**
             * Gets the value of the ifns property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getIfns() {
                return ifns;
            }

            /**
             * Sets the value of the ifns property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setIfns(String value) {
                this.ifns = value;
            }

            /**
             * Gets the value of the kodZapr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKodZapr() {
                return kodZapr;
            }

            /**
             * Sets the value of the kodZapr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKodZapr(String value) {
                this.kodZapr = value;
            }

            /**
             * Gets the value of the formOtv property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFormOtv() {
                return formOtv;
            }

            /**
             * Sets the value of the formOtv property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFormOtv(String value) {
                this.formOtv = value;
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
             *         &lt;element ref="{}СвНалог" maxOccurs="unbounded"/>
             *       &lt;/sequence>
             *       &lt;attribute name="Год" use="required" type="{http://www.w3.org/2001/XMLSchema}gYear" />
             *       &lt;attribute name="НаДату" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "svNalog"
            })
            public static class AktSver {

                // The schema requires at least one СвНалог here (maxOccurs unbounded, minOccurs at
                // its default of 1). Without schema validation, an empty or null list writes no
                // elements and raises no error. The list order is kept in the output.
                @XmlElement(name = "СвНалог", required = true)
                protected List<SvNalog> svNalog;
                // With gYear, the lexical form is a year alone, for example 2010. Only the year,
                // and an optional timezone, belong to the value.
                @XmlAttribute(name = "Год", required = true)
                @XmlSchemaType(name = "gYear")
                protected XMLGregorianCalendar god;
                // НаДату is a String, not a date type, so its format is not checked.
                @XmlAttribute(name = "НаДату", required = true)
                protected String naDatu;

                /**
                 * Gets the value of the svNalog property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getSvNalog().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link SvNalog }
                 * 
                 * 
                 */
                public List<SvNalog> getSvNalog() {
                    // Because of the lazy creation, this getter never returns null. The list it
                    // returns is the live field, so adding to it changes what is marshalled.
                    if (svNalog == null) {
                        svNalog = new ArrayList<SvNalog>();
                    }
                    return this.svNalog;
                }

                // Stores the given reference without copying it, so later changes to the caller's
                // list show up here. A null value is accepted, and the next getSvNalog call then
                // replaces it with a new empty list.
                public void setSvNalog(List<SvNalog> svNalog) {
                    this.svNalog = svNalog;
                }

                /**
                 * Gets the value of the god property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link XMLGregorianCalendar }
                 *     
                 */
                public XMLGregorianCalendar getGod() {
                    // Null until set or read. A value with fields beyond the year does not fit the
                    // gYear form.
                    return god;
                }

                /**
                 * Sets the value of the god property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link XMLGregorianCalendar }
                 *     
                 */
                public void setGod(XMLGregorianCalendar value) {
                    this.god = value;
                }

                /**
                 * Gets the value of the naDatu property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getNaDatu() {
                    return naDatu;
                }

                /**
                 * Sets the value of the naDatu property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setNaDatu(String value) {
                    this.naDatu = value;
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
             *       &lt;attribute name="ДатаНач" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="ДатаКон" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="УслВыбОтч" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class PerechNalDekl {

                /**
                 * ДатаНач and ДатаКон are plain strings. Nothing checks their format or that
                 * ДатаНач is not after ДатаКон.
                 */
                @XmlAttribute(name = "ДатаНач", required = true)
                protected String dataNach;
                @XmlAttribute(name = "ДатаКон", required = true)
                protected String dataKon;
                /**
                 * УслВыбОтч is required and held as text, with no check of its value.
                 */
                @XmlAttribute(name = "УслВыбОтч", required = true)
                protected String uslVybOtch;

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
                 * Gets the value of the dataKon property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getDataKon() {
                    return dataKon;
                }

                /**
                 * Sets the value of the dataKon property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setDataKon(String value) {
                    this.dataKon = value;
                }

                /**
                 * Gets the value of the uslVybOtch property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getUslVybOtch() {
                    return uslVybOtch;
                }

                /**
                 * Sets the value of the uslVybOtch property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setUslVybOtch(String value) {
                    this.uslVybOtch = value;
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
             *       &lt;attribute name="НаДату" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SprRasByudzh {

                /**
                 * НаДату is the single required attribute, and the class carries no other data.
                 * Its text is written as given.
                 */
                @XmlAttribute(name = "НаДату", required = true)
                protected String naDatu;

                /**
                 * Gets the value of the naDatu property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getNaDatu() {
                    return naDatu;
                }

                /**
                 * Sets the value of the naDatu property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setNaDatu(String value) {
                    this.naDatu = value;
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
             *         &lt;element ref="{}СвНалог" maxOccurs="unbounded" minOccurs="0"/>
             *       &lt;/sequence>
             *       &lt;attribute name="УслФорВып" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="Год" use="required" type="{http://www.w3.org/2001/XMLSchema}gYear" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "svNalog"
            })
            public static class VypOperRas {

                // Unlike in AktSver, СвНалог here may be absent (minOccurs 0). An empty list is
                // therefore valid and writes no СвНалог elements.
                @XmlElement(name = "СвНалог")
                protected List<SvNalog> svNalog;
                @XmlAttribute(name = "УслФорВып", required = true)
                protected String uslForVyp;
                // Uses the same gYear form as AktSver.god: a year alone, such as 2010.
                @XmlAttribute(name = "Год", required = true)
                @XmlSchemaType(name = "gYear")
                protected XMLGregorianCalendar god;

                /**
                 * Gets the value of the svNalog property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getSvNalog().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link SvNalog }
                 * 
                 * 
                 */
                public List<SvNalog> getSvNalog() {
                    // Uses the same lazy creation as AktSver. It never returns null and returns
                    // the live list.
                    if (svNalog == null) {
                        svNalog = new ArrayList<SvNalog>();
                    }
                    return this.svNalog;
                }

                // Stores the reference without copying it. After null is set, the next getSvNalog
                // call creates an empty list.
                public void setSvNalog(List<SvNalog> svNalog) {
                    this.svNalog = svNalog;
                }

                /**
                 * Gets the value of the uslForVyp property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getUslForVyp() {
                    return uslForVyp;
                }

                /**
                 * Sets the value of the uslForVyp property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setUslForVyp(String value) {
                    this.uslForVyp = value;
                }

                /**
                 * Gets the value of the god property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link XMLGregorianCalendar }
                 *     
                 */
                public XMLGregorianCalendar getGod() {
                    return god;
                }

                /**
                 * Sets the value of the god property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link XMLGregorianCalendar }
                 *     
                 */
                public void setGod(XMLGregorianCalendar value) {
                    this.god = value;
                }

            }

        }

    }

}
