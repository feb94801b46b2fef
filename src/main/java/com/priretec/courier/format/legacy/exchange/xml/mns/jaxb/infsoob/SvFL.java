package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for СвФЛ complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "СвФЛ", propOrder = {
    "fio"
})
public class SvFL {

    // ФИО is required in the binding only. If fio is null, JAXB omits the element on marshal
    // rather than failing.
    @XmlElement(name = "ФИО", required = true)
    protected FIOType fio;
    // The field innJuL is bound to attribute ИННФЛ; renaming the field leaves the XML name
    // unchanged. The attribute is optional, so null omits it.
    @XmlAttribute(name = "ИННФЛ")
    protected String innJuL;

    /**
     * Gets the value of the fio property.
     *
     * @return
     * possible object is {@link FIOType }
     *
     */
    public FIOType getFio() {
        return fio;
    }

    /**
     * Sets the value of the fio property.
     *
     * @param value
     * allowed object is {@link FIOType }
     *
     */
    public void setFio(FIOType value) {
        this.fio = value;
    }

    /**
     * Gets the value of the innJuL property.
     *
     * @return
     * possible object is {@link String }
     *
     */
    public String getInnJuL() {
        return innJuL;
    }

    /**
     * Sets the value of the innJuL property.
     *
     * @param value
     * allowed object is {@link String }
     *
     */
    public void setInnJuL(String value) {
        this.innJuL = value;
    }

}
