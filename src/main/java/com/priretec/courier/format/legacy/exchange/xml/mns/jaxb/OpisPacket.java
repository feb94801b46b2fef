/*
 * Models the transport header of an exchange packet, the root element ТрансИнф. Attributes carry
 * the format version, the exchange and transaction types with their codes, the exchange identifier
 * and the program version. The child elements name the sender, the special operator and the
 * recipient, followed by one документ element per DocumentPropertys, in the sequence fixed by
 * propOrder. Field access makes the annotated fields the mapping, so accessor names such as
 * getFormatVersion, which differ from the field frmVersion, do not affect the XML.
 */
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
 * <p>
 * Класс для тэга ТрансИнф.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sender",
    "senderSystem",
    "recipient",
    "document"
})
@XmlRootElement(name = "ТрансИнф")
public class OpisPacket {

    @XmlAttribute(name = "версияФормата")
    private String frmVersion;

    // The type attributes come in pairs, a name and its code (exchangeType with exchangeTypeID,
    // transactionType with transactionTypeID); nothing here checks that the two values of a pair
    // agree.
    @XmlAttribute(name = "типДокументооборота")
    private String exchangeType;

    @XmlAttribute(name = "кодТипаДокументооборота")
    private String exchangeTypeID;

    @XmlAttribute(name = "типТранзакции")
    private String transactionType;

    @XmlAttribute(name = "кодТипаТранзакции")
    private String transactionTypeID;

    @XmlAttribute(name = "идентификаторДокументооборота")
    private String documentsID;

    // Uses the same attribute name as DeliveryAdvice, but here it is not marked required, and a
    // null value leaves it out of the output.
    @XmlAttribute(name = "ВерсПрог")
    private String versionProg;


    // The three participants share SubjectType, so only the element name tells them apart when the
    // XML is read.
    @XmlElement(name = "отправитель")
    private SubjectType sender;

    @XmlElement(name = "спецоператор")
    private SubjectType senderSystem;

    @XmlElement(name = "получатель")
    private SubjectType recipient;

    /**
     * Множество документов.
     */
    @XmlElement(name = "документ")
    private List<DocumentPropertys> document = new ArrayList<DocumentPropertys>();

    public OpisPacket() {
        super();
    }

    public String getFormatVersion() {
        return frmVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.frmVersion = formatVersion;
    }

    /**
     * Версия программы
     */
    public String getVersionProg() { 
       return versionProg;
    }

    public void setVersionProg(String value) { 
        this.versionProg = value;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(String exchangeType) {
        this.exchangeType = exchangeType;
    }

    public String getExchangeTypeID() {
        return exchangeTypeID;
    }

    public void setExchangeTypeID(String exchangeTypeID) {
        this.exchangeTypeID = exchangeTypeID;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    
    public String getTransactionTypeID() {
        return transactionTypeID;
    }

    public void setTransactionTypeID(String transactionTypeID) {
        this.transactionTypeID = transactionTypeID;
    }

    public String getDocumentsID() {
        return documentsID;
    }

    public void setDocumentsID(String documentsID) {
        this.documentsID = documentsID;
    }

   public SubjectType getSender() {
        return sender;
    }

    public void setSender(SubjectType sender) {
        this.sender = sender;
    }

    public SubjectType getSenderSystem() {
        return senderSystem;
    }

    public void setSenderSystem(SubjectType senderSystem) {
        this.senderSystem = senderSystem;
    }

   public SubjectType getRecipient() {
        return recipient;
    }

    public void setRecipient(SubjectType recipient) {
        this.recipient = recipient;
    }

   // Returns the live list, so documents added through it or through addDocument appear in the
   // packet in insertion order, and duplicates are kept.
   public List<DocumentPropertys> getDocument() {
       return document;
    }

    public void addDocument(DocumentPropertys document) {
        if (this.document == null) {
            this.document = new ArrayList<DocumentPropertys>();
        }
        this.document.add(document);
    }

}
