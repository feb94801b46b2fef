/*
 * Maps one document entry of an operator confirmation to XML: the document identifier becomes the
 * attribute идентификаторДокумента and each signature becomes a repeated подпись element. The
 * annotations sit on the getters, so property access drives the mapping.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Класс реквизит Документ.
 */

@XmlRootElement
public class DocumentOperator {
    /**
     * Идентификатор документа.
    */
   private String documentID;
    
    /**
     * Множество подписей, заверяющих документ.
    */
   private List<SignOperator> sign = new ArrayList<SignOperator>();

   public DocumentOperator() {
       super();
   }

   @XmlAttribute(name="идентификаторДокумента")
   public String getDocumentID() {
       return documentID;
   }

   public void setDocumentID(String documentID) {
       this.documentID = documentID;
   }

   /**
    * There is no setter for this list, so callers fill it through addSign or through the live list
    * returned here; entries keep their call order and duplicates are kept.
    */
   @XmlElement(name="подпись")
   public List<SignOperator> getSign() {
       return sign;
   }

   public void addSign(final SignOperator sign) {
       if (this.sign == null) {
           this.sign = new ArrayList<SignOperator>();
       }
       this.sign.add(sign);
   }

}
