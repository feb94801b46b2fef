/*
 * JAXB binding for the named type СвФЛ: a required ФИО child element holding an FIOType, plus an
 * optional ИННФЛ attribute. OtvNO501 uses it for both НПФЛ and СвОтпрФЛ, and in each case the
 * element name comes from the referencing field.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.otvno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвФЛ", propOrder = {
        "fio"
})
public class SvFL {

    @XmlElement(name = "ФИО", required = true)
    protected FIOType fio;
    // A null value leaves ИННФЛ out on marshal, and input without it unmarshals to null.
    @XmlAttribute(name = "ИННФЛ")
    protected String innFL;

    public FIOType getFio() {
        return fio;
    }

    public void setFio(FIOType value) {
        this.fio = value;
    }

    public String getInnFL() {
        return innFL;
    }

    public void setInnFL(String value) {
        this.innFL = value;
    }

}
