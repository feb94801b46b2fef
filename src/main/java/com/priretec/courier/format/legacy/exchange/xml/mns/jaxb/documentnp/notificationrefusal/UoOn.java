package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal;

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
 * <p>Уведомление об отказе в приеме: the root element Файл of the notice that the tax office
 * sends when it refuses a document (prefix UO_ONINFSOOB, format version 5.01).
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "document"
})
@XmlRootElement(name = "Файл")
public class UoOn {

    @XmlElement(name = "Документ", required = true)
    protected UoOn.Document document;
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
     *     {@link UoOn.Document }
     *     
     */
    public UoOn.Document getDocument() {
        return document;
    }

    /**
     * Sets the value of the document property.
     * 
     * @param value
     *     allowed object is
     *     {@link UoOn.Document }
     *     
     */
    public void setDocument(UoOn.Document value) {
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
     * <p>Документ: the notice itself.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "svPolDok",
        "svedUvedOtkaz",
        "svOtprDok",
        "noProm",
        "svAdr",
        "fioDoljn"
    })
    public static class Document {

        @XmlElement(name = "СвПолДок", required = true)
        protected UoOn.Document.SvPolDok svPolDok;
        @XmlElement(name = "СведУведОтказ", required = true)
        protected UoOn.Document.SvedUvedOtkaz svedUvedOtkaz;
        @XmlElement(name = "СвОтпрДок", required = true)
        protected UoOn.Document.SvOtprDok svOtprDok;
        @XmlElement(name = "НОПром")
        protected UoOn.Document.NoProm noProm;
        @XmlElement(name = "СвАдр", required = true)
        protected UoOn.Document.SvAdr svAdr;
        @XmlElement(name = "ФИОДолж", required = true)
        protected FIOType fioDoljn;
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;

        /**
         * Gets the value of the svPolDok property.
         * 
         * @return
         *     possible object is
         *     {@link UoOn.Document.SvPolDok }
         *     
         */
        public UoOn.Document.SvPolDok getSvPolDok() {
            return svPolDok;
        }

        /**
         * Sets the value of the svPolDok property.
         * 
         * @param value
         *     allowed object is
         *     {@link UoOn.Document.SvPolDok }
         *     
         */
        public void setSvPolDok(UoOn.Document.SvPolDok value) {
            this.svPolDok = value;
        }

        /**
         * Gets the value of the svedUvedOtkaz property.
         * 
         * @return
         *     possible object is
         *     {@link UoOn.Document.SvedUvedOtkaz }
         *     
         */
        public UoOn.Document.SvedUvedOtkaz getSvedUvedOtkaz() {
            return svedUvedOtkaz;
        }

        /**
         * Sets the value of the svedUvedOtkaz property.
         * 
         * @param value
         *     allowed object is
         *     {@link UoOn.Document.SvedUvedOtkaz }
         *     
         */
        public void setSvedUvedOtkaz(UoOn.Document.SvedUvedOtkaz value) {
            this.svedUvedOtkaz = value;
        }

        /**
         * Gets the value of the svOtprDok property.
         * 
         * @return
         *     possible object is
         *     {@link UoOn.Document.SvOtprDok }
         *     
         */
        public UoOn.Document.SvOtprDok getSvOtprDok() {
            return svOtprDok;
        }

        /**
         * Sets the value of the svOtprDok property.
         * 
         * @param value
         *     allowed object is
         *     {@link UoOn.Document.SvOtprDok }
         *     
         */
        public void setSvOtprDok(UoOn.Document.SvOtprDok value) {
            this.svOtprDok = value;
        }

        /**
         * Gets the value of the noProm property.
         * 
         * @return
         *     possible object is
         *     {@link UoOn.Document.NoProm }
         *     
         */
        public UoOn.Document.NoProm getNoProm() {
            return noProm;
        }

        /**
         * Sets the value of the noProm property.
         * 
         * @param value
         *     allowed object is
         *     {@link UoOn.Document.NoProm }
         *     
         */
        public void setNoProm(UoOn.Document.NoProm value) {
            this.noProm = value;
        }

        /**
         * Gets the value of the svAdr property.
         * 
         * @return
         *     possible object is
         *     {@link UoOn.Document.SvAdr }
         *     
         */
        public UoOn.Document.SvAdr getSvAdr() {
            return svAdr;
        }

        /**
         * Sets the value of the svAdr property.
         * 
         * @param value
         *     allowed object is
         *     {@link UoOn.Document.SvAdr }
         *     
         */
        public void setSvAdr(UoOn.Document.SvAdr value) {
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
         * <p>СвПолДок: the receiver of the notice, an organisation, a person or a tax office.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "polJul",
            "polFL",
            "polNO"
        })
        public static class SvPolDok {

            @XmlElement(name = "ПолЮЛ")
            protected UoOn.Document.SvPolDok.PolJul polJul;
            @XmlElement(name = "ПолФЛ")
            protected UoOn.Document.SvPolDok.PolFL polFL;
            @XmlElement(name = "ПолНО")
            protected UoOn.Document.SvPolDok.PolNO polNO;

            /**
             * Gets the value of the polJul property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvPolDok.PolJul }
             *     
             */
            public UoOn.Document.SvPolDok.PolJul getPolJul() {
                return polJul;
            }

            /**
             * Sets the value of the polJul property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvPolDok.PolJul }
             *     
             */
            public void setPolJul(UoOn.Document.SvPolDok.PolJul value) {
                this.polJul = value;
            }

            /**
             * Gets the value of the polFL property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvPolDok.PolFL }
             *     
             */
            public UoOn.Document.SvPolDok.PolFL getPolFL() {
                return polFL;
            }

            /**
             * Sets the value of the polFL property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvPolDok.PolFL }
             *     
             */
            public void setPolFL(UoOn.Document.SvPolDok.PolFL value) {
                this.polFL = value;
            }

            /**
             * Gets the value of the polNO property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvPolDok.PolNO }
             *     
             */
            public UoOn.Document.SvPolDok.PolNO getPolNO() {
                return polNO;
            }

            /**
             * Sets the value of the polNO property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvPolDok.PolNO }
             *     
             */
            public void setPolNO(UoOn.Document.SvPolDok.PolNO value) {
                this.polNO = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ПолЮЛ: the receiving organisation.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class PolJul {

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


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ПолФЛ: the receiving person.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "fio"
            })
            public static class PolFL {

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
             * <p>ПолНО: the receiving tax office.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class PolNO {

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

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>СведУведОтказ: what was refused and why.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "obshSvUved",
            "perechDyjavNar",
            "vyjavlNarFail"
        })
        public static class SvedUvedOtkaz {

            @XmlElement(name = "ОбщСвУвед", required = true)
            protected UoOn.Document.SvedUvedOtkaz.ObshSvUved obshSvUved;
            @XmlElement(name = "ПеречВыявНар")
            protected List<UoOn.Document.SvedUvedOtkaz.PerechDyjavNar> perechDyjavNar;
            @XmlElement(name = "ВыявлНарФайл")
            protected List<UoOn.Document.SvedUvedOtkaz.VyjavlNarFail> vyjavlNarFail;

            /**
             * Gets the value of the obshSvUved property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvedUvedOtkaz.ObshSvUved }
             *     
             */
            public UoOn.Document.SvedUvedOtkaz.ObshSvUved getObshSvUved() {
                return obshSvUved;
            }

            /**
             * Sets the value of the obshSvUved property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvedUvedOtkaz.ObshSvUved }
             *     
             */
            public void setObshSvUved(UoOn.Document.SvedUvedOtkaz.ObshSvUved value) {
                this.obshSvUved = value;
            }

            /**
             * Gets the value of the perechDyjavNar property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the perechDyjavNar property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPerechDyjavNar().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link UoOn.Document.SvedUvedOtkaz.PerechDyjavNar }
             * 
             * 
             */
            public List<UoOn.Document.SvedUvedOtkaz.PerechDyjavNar> getPerechDyjavNar() {
                if (perechDyjavNar == null) {
                    perechDyjavNar = new ArrayList<UoOn.Document.SvedUvedOtkaz.PerechDyjavNar>();
                }
                return this.perechDyjavNar;
            }

            /**
             * Gets the value of the vyjavlNarFail property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the vyjavlNarFail property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getVyjavlNarFail().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link UoOn.Document.SvedUvedOtkaz.VyjavlNarFail }
             * 
             * 
             */
            public List<UoOn.Document.SvedUvedOtkaz.VyjavlNarFail> getVyjavlNarFail() {
                if (vyjavlNarFail == null) {
                    vyjavlNarFail = new ArrayList<UoOn.Document.SvedUvedOtkaz.VyjavlNarFail>();
                }
                return this.vyjavlNarFail;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ОбщСвУвед: the refused document and the files that were received with it.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "imyaPrinyatFaila"
            })
            public static class ObshSvUved {

                @XmlElement(name = "ИмяПринятФайла", required = true)
                protected List<String> imyaPrinyatFaila;
                @XmlAttribute(name = "ДатаНапр", required = true)
                protected String dataNapr;
                // The accessors are named VrenNapr, as CreateDenialNotification calls them. Field
                // access means the name has no effect on the XML.
                @XmlAttribute(name = "ВремНапр", required = true)
                protected String vrenNapr;
                @XmlAttribute(name = "ДатаПост", required = true)
                protected String dataPost;
                @XmlAttribute(name = "КНД", required = true)
                protected String knd;
                @XmlAttribute(name = "НаимВидДок", required = true)
                protected String naimVydDok;

                /**
                 * Gets the value of the imyaPrinyatFaila property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the imyaPrinyatFaila property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getImyaPrinyatFaila().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link String }
                 * 
                 * 
                 */
                public List<String> getImyaPrinyatFaila() {
                    if (imyaPrinyatFaila == null) {
                        imyaPrinyatFaila = new ArrayList<String>();
                    }
                    return this.imyaPrinyatFaila;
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
                 * Gets the value of the vrenNapr property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getVrenNapr() {
                    return vrenNapr;
                }

                /**
                 * Sets the value of the vrenNapr property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setVrenNapr(String value) {
                    this.vrenNapr = value;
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
                 * Gets the value of the naimVydDok property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getNaimVydDok() {
                    return naimVydDok;
                }

                /**
                 * Sets the value of the naimVydDok property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setNaimVydDok(String value) {
                    this.naimVydDok = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ПеречВыявНар: one error found in the document.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class PerechDyjavNar {

                @XmlAttribute(name = "КодОш", required = true)
                protected String kodOsh;
                @XmlAttribute(name = "ТекстОш", required = true)
                protected String tekstOsh;

                /**
                 * Gets the value of the kodOsh property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getKodOsh() {
                    return kodOsh;
                }

                /**
                 * Sets the value of the kodOsh property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setKodOsh(String value) {
                    this.kodOsh = value;
                }

                /**
                 * Gets the value of the tekstOsh property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getTekstOsh() {
                    return tekstOsh;
                }

                /**
                 * Sets the value of the tekstOsh property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setTekstOsh(String value) {
                    this.tekstOsh = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ВыявлНарФайл: the errors found in one of the received files.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "perechVyjavNar"
            })
            public static class VyjavlNarFail {

                @XmlElement(name = "ПеречВыявНар", required = true)
                protected List<UoOn.Document.SvedUvedOtkaz.VyjavlNarFail.PerechVyjavNar> perechVyjavNar;
                @XmlAttribute(name = "ИмяФайла", required = true)
                protected String imyaFaila;

                /**
                 * Gets the value of the perechVyjavNar property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the perechVyjavNar property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getPerechVyjavNar().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link UoOn.Document.SvedUvedOtkaz.VyjavlNarFail.PerechVyjavNar }
                 * 
                 * 
                 */
                public List<UoOn.Document.SvedUvedOtkaz.VyjavlNarFail.PerechVyjavNar> getPerechVyjavNar() {
                    if (perechVyjavNar == null) {
                        perechVyjavNar = new ArrayList<UoOn.Document.SvedUvedOtkaz.VyjavlNarFail.PerechVyjavNar>();
                    }
                    return this.perechVyjavNar;
                }

                /**
                 * Gets the value of the imyaFaila property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getImyaFaila() {
                    return imyaFaila;
                }

                /**
                 * Sets the value of the imyaFaila property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setImyaFaila(String value) {
                    this.imyaFaila = value;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 * 
                 * <p>ПеречВыявНар: one error found in the file.
                 * 
                 * 
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class PerechVyjavNar {

                    @XmlAttribute(name = "КодОш", required = true)
                    protected String kodOsh;
                    @XmlAttribute(name = "ТекстОш", required = true)
                    protected String tekstOsh;

                    /**
                     * Gets the value of the kodOsh property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getKodOsh() {
                        return kodOsh;
                    }

                    /**
                     * Sets the value of the kodOsh property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setKodOsh(String value) {
                        this.kodOsh = value;
                    }

                    /**
                     * Gets the value of the tekstOsh property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getTekstOsh() {
                        return tekstOsh;
                    }

                    /**
                     * Sets the value of the tekstOsh property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setTekstOsh(String value) {
                        this.tekstOsh = value;
                    }

                }

            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>СвОтпрДок: the sender of the notice, an organisation, a person or a tax office.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "otprJul",
            "otprFL",
            "otprNo"
        })
        public static class SvOtprDok {

            @XmlElement(name = "ОтпрЮЛ")
            protected UoOn.Document.SvOtprDok.OtprJul otprJul;
            @XmlElement(name = "ОтпрФЛ")
            protected UoOn.Document.SvOtprDok.OtprFL otprFL;
            @XmlElement(name = "ОтпрНО")
            protected UoOn.Document.SvOtprDok.OtprNo otprNo;

            /**
             * Gets the value of the otprJul property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvOtprDok.OtprJul }
             *     
             */
            public UoOn.Document.SvOtprDok.OtprJul getOtprJul() {
                return otprJul;
            }

            /**
             * Sets the value of the otprJul property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvOtprDok.OtprJul }
             *     
             */
            public void setOtprJul(UoOn.Document.SvOtprDok.OtprJul value) {
                this.otprJul = value;
            }

            /**
             * Gets the value of the otprFL property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvOtprDok.OtprFL }
             *     
             */
            public UoOn.Document.SvOtprDok.OtprFL getOtprFL() {
                return otprFL;
            }

            /**
             * Sets the value of the otprFL property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvOtprDok.OtprFL }
             *     
             */
            public void setOtprFL(UoOn.Document.SvOtprDok.OtprFL value) {
                this.otprFL = value;
            }

            /**
             * Gets the value of the otprNo property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvOtprDok.OtprNo }
             *     
             */
            public UoOn.Document.SvOtprDok.OtprNo getOtprNo() {
                return otprNo;
            }

            /**
             * Sets the value of the otprNo property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvOtprDok.OtprNo }
             *     
             */
            public void setOtprNo(UoOn.Document.SvOtprDok.OtprNo value) {
                this.otprNo = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ОтпрЮЛ: the sending organisation.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class OtprJul {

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


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ОтпрФЛ: the sending person.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "fio"
            })
            public static class OtprFL {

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
             * <p>ОтпрНО: the sending tax office.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class OtprNo {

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

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>НОПром: the tax office that takes the document in.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class NoProm {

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
         * <p>СвАдр: the taxpayer the refused document came from, an organisation or a person.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "juL",
            "fl"
        })
        public static class SvAdr {

            @XmlElement(name = "ЮЛ")
            protected UoOn.Document.SvAdr.Jul juL;
            @XmlElement(name = "ФЛ")
            protected UoOn.Document.SvAdr.FL fl;

            /**
             * Gets the value of the juL property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvAdr.Jul }
             *     
             */
            public UoOn.Document.SvAdr.Jul getJuL() {
                return juL;
            }

            /**
             * Sets the value of the juL property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvAdr.Jul }
             *     
             */
            public void setJuL(UoOn.Document.SvAdr.Jul value) {
                this.juL = value;
            }

            /**
             * Gets the value of the fl property.
             * 
             * @return
             *     possible object is
             *     {@link UoOn.Document.SvAdr.FL }
             *     
             */
            public UoOn.Document.SvAdr.FL getFL() {
                return fl;
            }

            /**
             * Sets the value of the fl property.
             * 
             * @param value
             *     allowed object is
             *     {@link UoOn.Document.SvAdr.FL }
             *     
             */
            public void setFL(UoOn.Document.SvAdr.FL value) {
                this.fl = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ЮЛ: the organisation.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Jul {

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


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>ФЛ: the person.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "fio"
            })
            public static class FL {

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

        }

    }

}
