/*
 * Holds the operator's confirmation for one document exchange: the send date and time and the
 * exchange identifier as single elements, plus one документ element per DocumentOperator, each
 * carrying its own signatures. The mapping comes from the annotated getters.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Класс подтверждения оператора о документах документооборота.
 */

@XmlRootElement
public class DocumentsOperatorConfirmation {

    /**
     * Дата и время отправки.
     */
    private TagValue operSendDate;

    /**
     * Идентификатор документооборота.
     */
    private TagValue documentsID;

    /**
     * Документ, имеющий информацию об операторе и отправке.
     */
    private List<DocumentOperator> document = new ArrayList<DocumentOperator>();
   
    public DocumentsOperatorConfirmation() {
        super();
    }

    /**
     * Only the getters carry annotations; each one pairs with the setter of the same property
     * name, which lets the value be read back in as well as written out.
     */
    @XmlElement(name = "датаВремяОтправки")
    public TagValue getOperSendDate() {
        return operSendDate;
    }

    public void setOperSendDate(final TagValue operSendDate) {
        this.operSendDate = operSendDate;
    }

    @XmlElement(name = "идентификаторДокументооборота")
    public TagValue getDocumentsID() {
        return documentsID;
    }

    public void setDocumentsID(final TagValue documentsID) {
        this.documentsID = documentsID;
    }

   /**
    * There is no setter for this list, so documents are added through addDocument or the returned
    * live list, which keeps insertion order and accepts duplicates.
    */
   @XmlElement(name = "документ")
   public List<DocumentOperator> getDocument() {
      return document;
     }

   public void addDocument(final DocumentOperator document) {
       if (this.document == null) {
       this.document = new ArrayList<DocumentOperator>();
       }
       this.document.add(document);
   }
   
}
