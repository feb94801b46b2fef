package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *           Информация  о физическом лице -
 *                  физическое лицо,
 *                  руководитель,
 *                  физическое лицо, имеющее право действовать без доверенности от имени юридического лица,
 *                  лица, допущенные к Конфиденциальной информации
 *                   
 
 * 
 * <p>Java class for ФИОТип complex type.
 * 
 * 

 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class FIO {

    @XmlAttribute(name = "Фамилия", required = true)
    protected String fam;
    @XmlAttribute(name = "Имя", required = true)
    protected String name;
    @XmlAttribute(name = "Отчество")
    protected String otch;

    /**
     * Gets the value of the fam property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFam() {
        return fam;
    }

    /**
     * Sets the value of the fam property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFam(String value) {
        this.fam = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the otch property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOtch() {
        return otch;
    }

    /**
     * Sets the value of the otch property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOtch(String value) {
        this.otch = value;
    }

}
