package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob;

import java.math.BigInteger;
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
public class InfSoob {

    // This is the only element child of the root, so propOrder lists just this field. Every field
    // bound as an element must appear in propOrder, or creating the JAXB context fails. A null
    // document is omitted on marshal, leaving a root with attributes only.
    @XmlElement(name = "Документ", required = true)
    protected InfSoob.Document document;
    // The attributes of the root are plain strings. No format or length is checked here, and
    // values pass through exactly as set. Attributes left null are not written.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    @XmlAttribute(name = "ВерсПрог")
    protected String versProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;
    // Optional: null leaves ИдФайлЗаяв out of the output.
    @XmlAttribute(name = "ИдФайлЗаяв")
    protected String idFajlZayav;

    /**
     * Gets the value of the document property.
     *
     * @return
     * possible object is {@link InfSoob.Document }
     *
     */
    public InfSoob.Document getDocument() {
        return document;
    }

    /**
     * Sets the value of the document property.
     *
     * @param value
     * allowed object is {@link InfSoob.Document }
     *
     */
    public void setDocument(InfSoob.Document value) {
        this.document = value;
    }

    /**
     * Gets the value of the idFile property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getIdFile() {
        return idFile;
    }

    /**
     * Sets the value of the idFile property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setIdFile(String value) {
        this.idFile = value;
    }

    /**
     * Gets the value of the versProg property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getVersProg() {
        return versProg;
    }

    /**
     * Sets the value of the versProg property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setVersProg(String value) {
        this.versProg = value;
    }

    /**
     * Gets the value of the versForm property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getVersForm() {
        return versForm;
    }

    /**
     * Sets the value of the versForm property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setVersForm(String value) {
        this.versForm = value;
    }

    /**
     * Gets the value of the idFajlZayav property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getIdFajlZayav() {
        return idFajlZayav;
    }

    /**
     * Sets the value of the idFajlZayav property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setIdFajlZayav(String value) {
        this.idFajlZayav = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "svOtpr",
        "svPoluch",
        "svNP",
        "podpisant",
        "infSoobDok"
    })
    public static class Document {

        // propOrder fixes the output order of these five elements as СвОтпр, СвПолуч, СвНП,
        // Подписант, ИнфСообДок. Renaming a field means renaming it in propOrder too.
        @XmlElement(name = "СвОтпр", required = true)
        protected СвОтпр svOtpr;
        @XmlElement(name = "СвПолуч", required = true)
        protected SvPoluch svPoluch;
        // The required flag does not make JAXB reject a missing element on unmarshal unless a
        // schema is set on the unmarshaller. Without one, the field is just left null.
        @XmlElement(name = "СвНП", required = true)
        protected SvNP svNP;
        // Typed as Popisant, whose ФИО child holds the name as an FIOType.
        @XmlElement(name = "Подписант", required = true)
        protected Popisant podpisant;
        // Repeated element: each list entry becomes one ИнфСообДок element, in list order. There
        // is no setter, so callers add entries through getInfSoobDok().
        @XmlElement(name = "ИнфСообДок", required = true)
        protected List<InfSoob.Document.InfSoobDok> infSoobDok;
        // Bound as an attribute, so it is written on the Документ element itself, not as a child.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;
        // Kept as text: the date is neither parsed nor checked, and is written exactly as set.
        @XmlAttribute(name = "ДатаДок")
        protected String dataDok;

        /**
         * Gets the value of the svOtpr property.
         *
         * @return
         * possible object is {@link InfSoob.Document.СвОтпр }
         *
         */
        public СвОтпр getSvOtpr() {
            return svOtpr;
        }

        /**
         * Sets the value of the svOtpr property.
         *
         * @param value
         * allowed object is {@link InfSoob.Document.СвОтпр }
         *
         */
        public void setSvOtpr(СвОтпр value) {
            this.svOtpr = value;
        }

        /**
         * Gets the value of the svPoluch property.
         *
         * @return
         * possible object is {@link SvPoluch }
         *
         */
        public SvPoluch getSvPoluch() {
            return svPoluch;
        }

        /**
         * Sets the value of the svPoluch property.
         *
         * @param value
         * allowed object is {@link SvPoluch }
         *
         */
        public void setSvPoluch(SvPoluch value) {
            this.svPoluch = value;
        }

        /**
         * Gets the value of the svNP property.
         *
         * @return
         * possible object is {@link SvNP }
         *
         */
        public SvNP getSvNP() {
            return svNP;
        }

        /**
         * Sets the value of the svNP property.
         *
         * @param value
         * allowed object is {@link SvNP }
         *
         */
        public void setSvNP(SvNP value) {
            this.svNP = value;
        }

        /**
         * Gets the value of the podpisant property.
         *
         * @return
         * possible object is {@link Popisant }
         *
         */
        public Popisant getPodpisant() {
            return podpisant;
        }

        /**
         * Sets the value of the podpisant property.
         *
         * @param value
         * allowed object is {@link Popisant }
         *
         */
        public void setPodpisant(Popisant value) {
            this.podpisant = value;
        }

        /**
         * Gets the value of the infSoobDok property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the infSoobDok property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         * getInfSoobDok().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link InfSoob.Document.InfSoobDok }
         *
         *
         * @return
         * The value of the infSoobDok property.
         */
        public List<InfSoob.Document.InfSoobDok> getInfSoobDok() {
            // The list is created lazily, so a document that never had entries keeps a null field.
            // Marshalling a null list and marshalling an empty list both write no ИнфСообДок
            // elements.
            if (infSoobDok == null) {
                infSoobDok = new ArrayList<InfSoob.Document.InfSoobDok>();
            }
            // Returns the live list. Whatever is added or removed through it is what gets
            // marshalled.
            return this.infSoobDok;
        }

        /**
         * Gets the value of the knd property.
         *
         * @return
         * possible object is {@link String }
         *
         */
        public String getKnd() {
            return knd;
        }

        /**
         * Sets the value of the knd property.
         *
         * @param value
         * allowed object is {@link String }
         *
         */
        public void setKnd(String value) {
            this.knd = value;
        }

        /**
         * Gets the value of the dataDok property.
         *
         * @return
         * possible object is {@link String }
         *
         */
        public String getDataDok() {
            return dataDok;
        }

        /**
         * Sets the value of the dataDok property.
         *
         * @param value
         * allowed object is {@link String }
         *
         */
        public void setDataDok(String value) {
            this.dataDok = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "imyaFajl"
        })
        public static class InfSoobDok {

            // Each string becomes its own ИмяФайл element, in list order.
            @XmlElement(name = "ИмяФайл", required = true)
            protected List<String> imyaFajl;
            @XmlAttribute(name = "ВидФайлДок", required = true)
            protected String vydFajlDok;
            @XmlAttribute(name = "НомФайлДок", required = true)
            protected String nomFajlDok;
            @XmlAttribute(name = "ДатаФайлДок", required = true)
            protected String dataFajlDok;
            // Arbitrary-size integer, set separately from the imyaFajl list. Nothing in this class
            // ties the two together, so callers setting both keep them consistent themselves.
            @XmlAttribute(name = "КолФайл", required = true)
            protected BigInteger kolFajl;

            /**
             * Gets the value of the imyaFajl property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the imyaFajl property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             * getImyaFajl().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             * @return
             * The value of the imyaFajl property.
             */
            public List<String> getImyaFajl() {
                // Same lazy pattern as getInfSoobDok: the first call replaces null with an empty
                // list, and an empty list marshals as no ИмяФайл elements.
                if (imyaFajl == null) {
                    imyaFajl = new ArrayList<String>();
                }
                return this.imyaFajl;
            }

            /**
             * Gets the value of the vydFajlDok property.
             *
             * @return
             * possible object is {@link String }
             *
             */
            public String getVydFajlDok() {
                return vydFajlDok;
            }

            /**
             * Sets the value of the vydFajlDok property.
             *
             * @param value
             * allowed object is {@link String }
             *
             */
            public void setVydFajlDok(String value) {
                this.vydFajlDok = value;
            }

            /**
             * Gets the value of the nomFajlDok property.
             *
             * @return
             * possible object is {@link String }
             *
             */
            public String getNomFajlDok() {
                return nomFajlDok;
            }

            /**
             * Sets the value of the nomFajlDok property.
             *
             * @param value
             * allowed object is {@link String }
             *
             */
            public void setNomFajlDok(String value) {
                this.nomFajlDok = value;
            }

            /**
             * Gets the value of the dataFajlDok property.
             *
             * @return
             * possible object is {@link String }
             *
             */
            public String getDataFajlDok() {
                return dataFajlDok;
            }

            /**
             * Sets the value of the dataFajlDok property.
             *
             * @param value
             * allowed object is {@link String }
             *
             */
            public void setDataFajlDok(String value) {
                this.dataFajlDok = value;
            }

            /**
             * Gets the value of the kolFajl property.
             *
             * @return
             * possible object is {@link BigInteger }
             *
             */
            public BigInteger getKolFajl() {
                return kolFajl;
            }

            /**
             * Sets the value of the kolFajl property.
             *
             * @param value
             * allowed object is {@link BigInteger }
             *
             */
            public void setKolFajl(BigInteger value) {
                this.kolFajl = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "npJul"
        })
        public static class Popisant {

            // Bound to element ФИО even though the field is named npJul. The XML name comes only
            // from the annotation, so renaming the field (and its propOrder entry) leaves the
            // output unchanged.
            @XmlElement(name = "ФИО", required = true)
            protected FIOType npJul;
            // Optional: null omits Должн.
            @XmlAttribute(name = "Должн")
            protected String dolzhn;

            /**
             * Gets the value of the npJul property.
             *
             * @return
             * possible object is {@link FIOType }
             *
             */
            public FIOType getNpJul() {
                return npJul;
            }

            /**
             * Sets the value of the npJul property.
             *
             * @param value
             * allowed object is {@link FIOType }
             *
             */
            public void setNpJul(FIOType value) {
                this.npJul = value;
            }

            /**
             * Gets the value of the dolzhn property.
             *
             * @return
             * possible object is {@link String }
             *
             */
            public String getDolzhn() {
                return dolzhn;
            }

            /**
             * Sets the value of the dolzhn property.
             *
             * @param value
             * allowed object is {@link String }
             *
             */
            public void setDolzhn(String value) {
                this.dolzhn = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "npJul",
            "npFl"
        })
        public static class SvNP {

            // Both children are optional and independent. Nothing here requires exactly one of
            // them, and marshalling writes each non-null one, НПЮЛ before НПФЛ.
            @XmlElement(name = "НПЮЛ")
            protected SvJul npJul;
            @XmlElement(name = "НПФЛ")
            protected SvFL npFl;

            /**
             * Gets the value of the npJul property.
             *
             * @return
             * possible object is {@link SvJul }
             *
             */
            public SvJul getNpJul() {
                return npJul;
            }

            /**
             * Sets the value of the npJul property.
             *
             * @param value
             * allowed object is {@link SvJul }
             *
             */
            public void setNpJul(SvJul value) {
                this.npJul = value;
            }

            /**
             * Gets the value of the npFl property.
             *
             * @return
             * possible object is {@link SvFL }
             *
             */
            public SvFL getNpFl() {
                return npFl;
            }

            /**
             * Sets the value of the npFl property.
             *
             * @param value
             * allowed object is {@link SvFL }
             *
             */
            public void setNpFl(SvFL value) {
                this.npFl = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "poluchJul",
            "poluchFl"
        })
        public static class SvPoluch {

            // Same arrangement as SvNP: either child, both or neither may be set. Non-null ones
            // are written in the order ПолучЮЛ, then ПолучФЛ.
            @XmlElement(name = "ПолучЮЛ")
            protected SvJul poluchJul;
            @XmlElement(name = "ПолучФЛ")
            protected SvFL poluchFl;
            // This attribute is written whenever it is non-null, regardless of which child element
            // is set.
            @XmlAttribute(name = "ПризПолучУП", required = true)
            protected String prizPoluchUP;

            /**
             * Gets the value of the poluchJul property.
             *
             * @return
             * possible object is {@link SvJul }
             *
             */
            public SvJul getPoluchJul() {
                return poluchJul;
            }

            /**
             * Sets the value of the poluchJul property.
             *
             * @param value
             * allowed object is {@link SvJul }
             *
             */
            public void setPoluchJul(SvJul value) {
                this.poluchJul = value;
            }

            /**
             * Gets the value of the poluchFl property.
             *
             * @return
             * possible object is {@link SvFL }
             *
             */
            public SvFL getPoluchFl() {
                return poluchFl;
            }

            /**
             * Sets the value of the poluchFl property.
             *
             * @param value
             * allowed object is {@link SvFL }
             *
             */
            public void setPoluchFl(SvFL value) {
                this.poluchFl = value;
            }

            /**
             * Gets the value of the prizPoluchUP property.
             *
             * @return
             * possible object is {@link String }
             *
             */
            public String getPrizPoluchUP() {
                return prizPoluchUP;
            }

            /**
             * Sets the value of the prizPoluchUP property.
             *
             * @param value
             * allowed object is {@link String }
             *
             */
            public void setPrizPoluchUP(String value) {
                this.prizPoluchUP = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class СвОтпр {

            /**
             * This attribute is the only content of СвОтпр, so the class has no propOrder. A null
             * kodNO marshals as an empty СвОтпр element.
             */
            @XmlAttribute(name = "КодНО", required = true)
            protected String kodNO;

            /**
             * Gets the value of the kodNO property.
             *
             * @return
             * possible object is {@link String }
             *
             */
            public String getKodNO() {
                return kodNO;
            }

            /**
             * Sets the value of the kodNO property.
             *
             * @param value
             * allowed object is {@link String }
             *
             */
            public void setKodNO(String value) {
                this.kodNO = value;
            }

        }

    }

}
