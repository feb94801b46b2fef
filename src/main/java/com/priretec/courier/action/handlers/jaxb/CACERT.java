/*
 * Binds one CA_CERT XML element through JAXB field access, carrying its text content and two
 * string attributes; instances sit under a CA_CERT_LIST wrapper inside CERTS.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Класс, описывающий владельца сертификата
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "CA_CERT")
public class CACERT {

    // Holds the element's text body; because @XmlValue is used, JAXB lets this class have
    // attributes but no child elements.
    @XmlValue
    protected String value;
    // Both attribute fields stay null when the attribute is absent from the input, and a null
    // attribute is left out on marshalling.
    @XmlAttribute(name = "CA_TYPE")
    protected String catype;
    @XmlAttribute(name = "AGS_CERTIF")
    protected String agscertif;

    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public String getCATYPE() {
        return catype;
    }


    public void setCATYPE(String value) {
        this.catype = value;
    }


    public String getAGSCERTIF() {
        return agscertif;
    }


    public void setAGSCERTIF(String value) {
        this.agscertif = value;
    }

}
