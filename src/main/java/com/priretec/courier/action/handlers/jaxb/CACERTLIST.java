/*
 * Wraps a CA_CERT_LIST element holding one CA_CERT child, linking CERTS to CACERT.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий список владельцев сертификата
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cacert"
})
@XmlRootElement(name = "CA_CERT_LIST")
public class CACERTLIST {

    // A single field, not a List, so this wrapper carries at most one CACERT; required=true shapes
    // only a generated schema, so an absent element leaves it null.
    @XmlElement(name = "CA_CERT", required = true)
    protected CACERT cacert;

    public CACERT getCACERT() {
        return cacert;
    }

    public void setCACERT(CACERT value) {
        this.cacert = value;
    }

}
