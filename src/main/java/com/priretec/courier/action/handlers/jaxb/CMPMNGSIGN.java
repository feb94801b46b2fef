/*
 * Binds one CMP_MNG_SIGN element: its text body plus seven attributes, two of them Boolean.
 * Instances are collected in a CMPMNGSIGNLST held by a CMPMANAGER.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Класс, описывающий сертификат ЭЦП полномочного представителя компании
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "CMP_MNG_SIGN")
public class CMPMNGSIGN {

    // Text content of the element; with @XmlValue present, JAXB allows attributes but no child
    // elements on this class.
    @XmlValue
    protected String value;
    // A Boolean wrapper rather than boolean, so a missing ASG_USE_ION attribute reads as null and
    // is omitted on output instead of being written as false; present values are parsed as
    // xs:boolean, which accepts true, false, 1 or 0.
    @XmlAttribute(name = "ASG_USE_ION")
    protected Boolean asguseion;
    @XmlAttribute(name = "ASG_SIGN_TYPE")
    protected String asgsigntype;
    // Kept as plain strings; no parsing or format check happens here, so any text round-trips
    // unchanged.
    @XmlAttribute(name = "AGS_SDATE")
    protected String agssdate;
    @XmlAttribute(name = "AGS_FDATE")
    protected String agsfdate;
    @XmlAttribute(name = "ASG_CRYPT_FLAG")
    protected Boolean asgcryptflag;
    @XmlAttribute(name = "AGS_CERTIF")
    protected String agscertif;
    @XmlAttribute(name = "AGS_KEY_STAMP")
    protected String agskeystamp;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    // Returns null, not false, when the attribute was absent, so unboxing the result into a
    // boolean without a null check throws NullPointerException.
    public Boolean isASGUSEION() {
        return asguseion;
    }


    public void setASGUSEION(Boolean value) {
        this.asguseion = value;
    }

    public String getASGSIGNTYPE() {
        return asgsigntype;
    }


    public void setASGSIGNTYPE(String value) {
        this.asgsigntype = value;
    }
    public String getAGSSDATE() {
        return agssdate;
    }


    public void setAGSSDATE(String value) {
        this.agssdate = value;
    }


    public String getAGSFDATE() {
        return agsfdate;
    }


    public void setAGSFDATE(String value) {
        this.agsfdate = value;
    }

    // Same null rule as the other Boolean getter: null means ASG_CRYPT_FLAG was absent, which
    // differs from an explicit false.
    public Boolean isASGCRYPTFLAG() {
        return asgcryptflag;
    }


    public void setASGCRYPTFLAG(Boolean value) {
        this.asgcryptflag = value;
    }

    public String getAGSCERTIF() {
        return agscertif;
    }

    public void setAGSCERTIF(String value) {
        this.agscertif = value;
    }
    public String getAGSKEYSTAMP() {
        return agskeystamp;
    }

    public void setAGSKEYSTAMP(String value) {
        this.agskeystamp = value;
    }

}
