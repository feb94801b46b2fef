/*
 * Maps an XML type named СвЮЛ to a plain bean whose three required string attributes, НаимОрг,
 * ИННЮЛ and КПП, are bound straight to its fields, so JAXB reads and writes the fields without
 * going through the getters and setters.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.otvno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Сведения о юридическом лице
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвЮЛ")
public class SvJuL {

    /**
     * Each field stays null until set or unmarshalled, and a null attribute is left out when
     * marshalled.
     */
    @XmlAttribute(name = "НаимОрг", required = true)
    protected String naimOrg;

    @XmlAttribute(name = "ИННЮЛ", required = true)
    protected String innJuL;

    @XmlAttribute(name = "КПП", required = true)
    protected String kpp;

    public String getNaimOrg() {
        return naimOrg;
    }

    public void setNaimOrg(String value) {
        this.naimOrg = value;
    }

    public String getInnJuL() {
        return innJuL;
    }

    public void setInnJuL(String value) {
        this.innJuL = value;
    }

    public String getKpp() {
        return kpp;
    }

    public void setKpp(String value) {
        this.kpp = value;
    }

}
