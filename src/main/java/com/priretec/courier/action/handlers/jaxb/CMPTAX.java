/*
 * Binds a CMP_TAX element: one CMP_KPP_LIST child plus seven attributes. CMPTAXLIST holds these in
 * order, and each one reaches its CMPKPP entries through getCMPKPPLIST().getCMPKPP().
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий налоговые данные компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpkpplist"
})
@XmlRootElement(name = "CMP_TAX")
public class CMPTAX {

    // The nested wrapper is null when its element is absent; required=true affects only a
    // generated schema, not unmarshalling without schema validation.
    @XmlElement(name = "CMP_KPP_LIST", required = true)
    protected CMPKPPLIST cmpkpplist;
    @XmlAttribute(name = "TAX_NAME")
    protected String taxname;
    @XmlAttribute(name = "TAX_MAIL")
    protected String taxmail;
    @XmlAttribute(name = "TAX_CODE")
    protected String taxcode;
    // Boolean wrapper: a missing CRR_STATUS stays null and is left out when marshalling, while
    // present values are read as xs:boolean.
    @XmlAttribute(name = "CRR_STATUS")
    protected Boolean crrstatus;
    // Unlike CRR_STATUS, BLK_STATUS is kept as a String, so no boolean parsing applies to it.
    @XmlAttribute(name = "BLK_STATUS")
    protected String blkstatus;
    // The same AGS_CERTIF and AGS_KEY_STAMP attribute names also appear on CMPMNGSIGN; here too
    // they are plain strings with no checks.
    @XmlAttribute(name = "AGS_CERTIF")
    protected String agscertif;
    @XmlAttribute(name = "AGS_KEY_STAMP")
    protected String agskeystamp;

    public CMPKPPLIST getCMPKPPLIST() {
        return cmpkpplist;
    }


    public void setCMPKPPLIST(CMPKPPLIST value) {
        this.cmpkpplist = value;
    }

    public String getTAXNAME() {
        return taxname;
    }


    public void setTAXNAME(String value) {
        this.taxname = value;
    }


    public String getTAXMAIL() {
        return taxmail;
    }

    public void setTAXMAIL(String value) {
        this.taxmail = value;
    }

    public String getTAXCODE() {
        return taxcode;
    }

    public void setTAXCODE(String value) {
        this.taxcode = value;
    }


    // May return null; callers unboxing the result to a boolean need a null check first.
    public Boolean isCRRSTATUS() {
        return crrstatus;
    }


    public void setCRRSTATUS(Boolean value) {
        this.crrstatus = value;
    }

    public String getBLKSTATUS() {
        return blkstatus;
    }

    public void setBLKSTATUS(String value) {
        this.blkstatus = value;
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
