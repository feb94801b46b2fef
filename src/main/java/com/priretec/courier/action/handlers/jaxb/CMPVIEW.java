/*
 * Binds CMP_VIEW, the element under COMPANY that gathers the company data: a CMP_MANAGER_LIST
 * child and a CMP_TAX_LIST child, written in that order per propOrder, plus ten attributes. From
 * here, managers lead down to their CMP_MNG_SIGN entries, and tax records lead down to CMP_KPP
 * entries. Values are carried as read, with no validation or conversion beyond JAXB's own.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий все данные по компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpmanagerlist",
    "cmptaxlist"
})
@XmlRootElement(name = "CMP_VIEW")
public class CMPVIEW {

    // Both wrappers are null when their element is missing, since required=true only affects a
    // generated schema; code walking getCMPMANAGERLIST().getCMPMANAGER() must check for null
    // first.
    @XmlElement(name = "CMP_MANAGER_LIST", required = true)
    protected CMPMANAGERLIST cmpmanagerlist;
    @XmlElement(name = "CMP_TAX_LIST", required = true)
    protected CMPTAXLIST cmptaxlist;
    // Attribute fields default to null, and null attributes are omitted from marshalled output, so
    // an unset field produces no attribute at all rather than an empty one.
    @XmlAttribute(name = "POST_MAIL")
    protected String postmail;
    @XmlAttribute(name = "ABN_PSW")
    protected String abnpsw;
    @XmlAttribute(name = "POST_NAME")
    protected String postname;
    @XmlAttribute(name = "ABN_TYPE")
    protected String abntype;
    // CRR_STATUS is the only Boolean among these attributes; it stays null when absent and is
    // parsed as xs:boolean when present.
    @XmlAttribute(name = "CRR_STATUS")
    protected Boolean crrstatus;
    @XmlAttribute(name = "ABN_MAIL")
    protected String abnmail;
    @XmlAttribute(name = "ABN_SYSTEM_CODE")
    protected String abnsystemcode;
    @XmlAttribute(name = "AGS_POST_CERTIF")
    protected String agspostcertif;
    @XmlAttribute(name = "AGS_POST_STAMP")
    protected String agspoststamp;
    @XmlAttribute(name = "ABN_INN_CODE")
    protected String abninncode;

    public CMPMANAGERLIST getCMPMANAGERLIST() {
        return cmpmanagerlist;
    }

    public void setCMPMANAGERLIST(CMPMANAGERLIST value) {
        this.cmpmanagerlist = value;
    }
    public CMPTAXLIST getCMPTAXLIST() {
        return cmptaxlist;
    }

    public void setCMPTAXLIST(CMPTAXLIST value) {
        this.cmptaxlist = value;
    }

    public String getPOSTMAIL() {
        return postmail;
    }

	/**
     * Электронный адрес или список адресов (с учетом длины поля) электронной почты, на который
отправка уведомлений о новых документах, поступающих в адрес организации
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setPOSTMAIL(String value) {
        // Stored as given; nothing here splits a multi-address value or checks its length.
        this.postmail = value;
    }

    public String getABNPSW() {
        return abnpsw;
    }

    public void setABNPSW(String value) {
        this.abnpsw = value;
    }

    public String getPOSTNAME() {
        return postname;
    }

    public void setPOSTNAME(String value) {
        this.postname = value;
    }


    public String getABNTYPE() {
        return abntype;
    }


    public void setABNTYPE(String value) {
        this.abntype = value;
    }

    // Returns null when the attribute was absent, so unboxing the result without a check throws
    // NullPointerException.
    public Boolean isCRRSTATUS() {
        return crrstatus;
    }


    public void setCRRSTATUS(Boolean value) {
        this.crrstatus = value;
    }

    public String getABNMAIL() {
        return abnmail;
    }

    public void setABNMAIL(String value) {
        this.abnmail = value;
    }


    public String getABNSYSTEMCODE() {
        return abnsystemcode;
    }

    public void setABNSYSTEMCODE(String value) {
        this.abnsystemcode = value;
    }

    public String getAGSPOSTCERTIF() {
        return agspostcertif;
    }


    public void setAGSPOSTCERTIF(String value) {
        this.agspostcertif = value;
    }


    public String getAGSPOSTSTAMP() {
        return agspoststamp;
    }

    public void setAGSPOSTSTAMP(String value) {
        this.agspoststamp = value;
    }

    public String getABNINNCODE() {
        return abninncode;
    }

    public void setABNINNCODE(String value) {
        this.abninncode = value;
    }

}
