/*
 * Maps the CERTS root element, which pairs one CRYPT_CERT with one CA_CERT_LIST that JAXB writes
 * in that propOrder; callers reach the CA data through getCACERTLIST().getCACERT().
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий список владельцев сертификатов и сам сертификат
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cryptcert",
    "cacertlist"
})
@XmlRootElement(name = "CERTS")
public class CERTS {

    // Either child may be null after unmarshalling when its element is missing, so code chaining
    // these getters must check each step.
    @XmlElement(name = "CRYPT_CERT", required = true)
    protected CRYPTCERT cryptcert;
    @XmlElement(name = "CA_CERT_LIST", required = true)
    protected CACERTLIST cacertlist;

    public CRYPTCERT getCRYPTCERT() {
        return cryptcert;
    }


    public void setCRYPTCERT(CRYPTCERT value) {
        this.cryptcert = value;
    }


    public CACERTLIST getCACERTLIST() {
        return cacertlist;
    }

    public void setCACERTLIST(CACERTLIST value) {
        this.cacertlist = value;
    }

}
