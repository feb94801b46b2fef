package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Схема XML для формата квитанции о приеме ЭД
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "document"
})
@XmlRootElement(name = "Файл")
public class DeliveryAdvice {

    // Field access: JAXB reads and writes these fields directly, so the getters and setters below
    // play no part in marshalling. The only child element is Документ, as propOrder lists. The
    // three attributes are not part of propOrder.
    @XmlElement(name = "Документ", required = true)
    protected Document document;
    // All three attributes are plain strings passed through unchanged. required = true marks them
    // in a generated schema, but without schema validation a missing attribute just leaves the
    // field null after unmarshalling.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String versionProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versionForm;

    /**
     * Получает значение свойства document.
     * 
     * @return
     *     possible object is
     *     {@link DeliveryAdvice.Document }
     *     
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Устанавливает значение свойства document.
     * 
     * @param value
     *     allowed object is
     *     {@link DeliveryAdvice.Document }
     *     
     */
    public void setDocument(Document value) {
        this.document = value;
    }

    /**
     * Получает значение свойства idFile.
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
     * Устанавливает значение свойства idFile.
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
     * Получает значение свойства versionProg.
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
     * Устанавливает значение свойства versionProg.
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
     * Получает значение свойства versionForm.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersionForm() {
        return versionForm;
    }

    /**
     * Устанавливает значение свойства versionForm.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersionForm(String value) {
        this.versionForm = value;
    }


    /**
     *  Данные о документе
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sved",
        "addrDoc",
        "orgIn",
        "orgOut",
        "corrDoc"
    })
    public static class Document {

        // Child elements are written in propOrder order: СвИзвещП, АдрДок, ПодтвДок, ОтпрДок,
        // ПолДок. Renaming any of these fields needs the same change in propOrder, otherwise
        // creating the JAXB context fails.
        @XmlElement(name = "СвИзвещП", required = true)
        protected Sved sved;
        // Four fields share the OrgSved type and differ only by element name, so swapping two
        // setters swaps the roles in the XML without any error.
        @XmlElement(name = "АдрДок", required = true)
        protected OrgSved addrDoc;
        @XmlElement(name = "ПодтвДок", required = true)
        protected OrgSved orgIn;
        @XmlElement(name = "ОтпрДок", required = true)
        protected OrgSved orgOut;
        @XmlElement(name = "ПолДок", required = true)
        protected OrgSved corrDoc;
        // КНД is an attribute of Документ here and is not preset; it stays null until set.
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;

        /**
         * Получает значение свойства sved.
         * 
         * @return
         *     possible object is
         *     {@link DeliveryAdvice.Document.Sved }
         *     
         */
        public Sved getSved() {
            return sved;
        }

        /**
         * Устанавливает значение свойства sved.
         * 
         * @param value
         *     allowed object is
         *     {@link DeliveryAdvice.Document.Sved }
         *     
         */
        public void setSved(Sved value) {
            this.sved = value;
        }

        /**
         * Получает значение свойства addrDoc.
         * 
         * @return
         *     possible object is
         *     {@link OrgSved }
         *     
         */
        public OrgSved getAddrDoc() {
            return addrDoc;
        }

        /**
         * Устанавливает значение свойства addrDoc.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgSved }
         *     
         */
        public void setAddrDoc(OrgSved value) {
            this.addrDoc = value;
        }

        /**
         * Получает значение свойства orgIn.
         * 
         * @return
         *     possible object is
         *     {@link OrgSved }
         *     
         */
        public OrgSved getOrgIn() {
            return orgIn;
        }

        /**
         * Устанавливает значение свойства orgIn.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgSved }
         *     
         */
        public void setOrgIn(OrgSved value) {
            this.orgIn = value;
        }

        /**
         * Получает значение свойства orgOut.
         * 
         * @return
         *     possible object is
         *     {@link OrgSved }
         *     
         */
        public OrgSved getOrgOut() {
            return orgOut;
        }

        /**
         * Устанавливает значение свойства orgOut.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgSved }
         *     
         */
        public void setOrgOut(OrgSved value) {
            this.orgOut = value;
        }

        /**
         * Получает значение свойства corrDoc.
         * 
         * @return
         *     possible object is
         *     {@link OrgSved }
         *     
         */
        public OrgSved getCorrDoc() {
            return corrDoc;
        }

        /**
         * Устанавливает значение свойства corrDoc.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgSved }
         *     
         */
        public void setCorrDoc(OrgSved value) {
            this.corrDoc = value;
        }

        /**
         * Получает значение свойства knd.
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
         * Устанавливает значение свойства knd.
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
         *  Сведения от документе 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "svedFile"
        })
        public static class Sved {

            // Each list item becomes its own СведПолФайл element directly under СвИзвещП, with no
            // wrapper element. Unmarshalling adds items in document order.
            @XmlElement(name = "СведПолФайл", required = true)
            protected List<SvedFile> svedFile;
            // Date and time of receipt are kept as text exactly as read or set. No format is
            // checked or converted here.
            @XmlAttribute(name = "ДатаПол", required = true)
            protected String dateIn;
            @XmlAttribute(name = "ВремяПол", required = true)
            protected String timeIn;

            /**
             * Gets the value of the svedFile property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getSvedFile().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link DeliveryAdvice.Document.Sved.SvedFile }
             * 
             * 
             */
            public List<SvedFile> getSvedFile() {
                // The list is created on first access, so this getter never returns null and
                // callers can add items straight to the returned list. An empty list writes no
                // СведПолФайл elements.
                if (svedFile == null) {
                    svedFile = new ArrayList<SvedFile>();
                }
                return this.svedFile;
            }

            // This stores the caller's list itself, not a copy, so later changes to that list show
            // up here. Passing null is allowed: the next getSvedFile call replaces it with a new
            // empty list.
            public void setSvedFile(List<SvedFile> svedList) {
                this.svedFile = svedList;
            }

            /**
             * Получает значение свойства dateIn.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDateIn() {
                return dateIn;
            }

            /**
             * Устанавливает значение свойства dateIn.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDateIn(String value) {
                this.dateIn = value;
            }

            /**
             * Получает значение свойства timeIn.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTimeIn() {
                return timeIn;
            }

            /**
             * Устанавливает значение свойства timeIn.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTimeIn(String value) {
                this.timeIn = value;
            }


            // One received file: its name goes to the ИмяПостФайла attribute and its signature
            // text to the ЭЦППолФайл child element.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "signFile"
            })
            public static class SvedFile {

                // The signature is held as a string. JAXB escapes it as text content and does no
                // encoding or decoding of its own.
                @XmlElement(name = "ЭЦППолФайл", required = true)
                protected String signFile;
                @XmlAttribute(name = "ИмяПостФайла", required = true)
                protected String fileName;

                /**
                 * Получает значение свойства signFile.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getSignFile() {
                    return signFile;
                }

                /**
                 * Устанавливает значение свойства signFile.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setSignFile(String value) {
                    this.signFile = value;
                }

                /**
                 * Получает значение свойства fileName.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getFileName() {
                    return fileName;
                }

                /**
                 * Устанавливает значение свойства fileName.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setFileName(String value) {
                    this.fileName = value;
                }

            }

        }

    }

}
