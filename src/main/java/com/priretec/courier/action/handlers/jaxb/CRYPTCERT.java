/*
 * Binds the CRYPT_CERT element inside CERTS: its text content plus two string attributes.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Класс, описывающий сертификаты шифрации данных
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "CRYPT_CERT")
public class CRYPTCERT {

    // Text body of the element; @XmlValue means this class may hold attributes but no child
    // elements.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "AGS_CERTIF")
    protected String agscertif;
    // Bound to the attribute GS_KEY_STAMP, not the AGS_KEY_STAMP used by CMPTAX and CMPMNGSIGN, so
    // an AGS_KEY_STAMP attribute on CRYPT_CERT is not read into this field.
    @XmlAttribute(name = "GS_KEY_STAMP")
    protected String gskeystamp;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAGSCERTIF() {
        return agscertif;
    }

    public void setAGSCERTIF(String value) {
        this.agscertif = value;
    }

    public String getGSKEYSTAMP() {
        return gskeystamp;
    }

    public void setGSKEYSTAMP(String value) {
        this.gskeystamp = value;
    }

}
