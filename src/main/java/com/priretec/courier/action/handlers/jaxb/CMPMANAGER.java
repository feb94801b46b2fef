package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Класс, описывающий полномочного представителя компании, а так же ЭЦП и его сертификаты шифрации данных
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpmngsignlst"
})
@XmlRootElement(name = "CMP_MANAGER")
public class CMPMANAGER {

    // This is the only child element of CMP_MANAGER. The role and name parts are attributes, so
    // they need no propOrder entry.
    @XmlElement(name = "CMP_MNG_SIGN_LST", required = true)
    protected CMPMNGSIGNLST cmpmngsignlst;
    // All four attributes are null when absent, and the class never combines the name parts into
    // one value.
    @XmlAttribute(name = "MNG_ROLE")
    protected String mngrole;
    @XmlAttribute(name = "MNG_LAST_NAME")
    protected String mnglastname;
    @XmlAttribute(name = "MNG_PATRONYMIC")
    protected String mngpatronymic;
    @XmlAttribute(name = "MNG_FIRST_NAME")
    protected String mngfirstname;

    // Returns null when CMP_MNG_SIGN_LST was missing from the input; unlike the list getters, this
    // one does not create an empty holder.
    public CMPMNGSIGNLST getCMPMNGSIGNLST() {
        return cmpmngsignlst;
    }

    public void setCMPMNGSIGNLST(CMPMNGSIGNLST value) {
        this.cmpmngsignlst = value;
    }

    /**
     * Описатель роли полномочного представителя организации
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getMNGROLE() {
        return mngrole;
    }

    /**
     * Описатель роли полномочного представителя организации
     *
     * @param value
     * allowed object is
     * {@link String }
     */
    public void setMNGROLE(String value) {
        this.mngrole = value;
    }
    public String getMNGLASTNAME() {
        return mnglastname;
    }


    public void setMNGLASTNAME(String value) {
        this.mnglastname = value;
    }

    public String getMNGPATRONYMIC() {
        return mngpatronymic;
    }

    public void setMNGPATRONYMIC(String value) {
        this.mngpatronymic = value;
    }

	/**
     * Имя полномочного представителя организации
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getMNGFIRSTNAME() {
        return mngfirstname;
    }


    public void setMNGFIRSTNAME(String value) {
        this.mngfirstname = value;
    }
}
