package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <div xmlns=""><p class="MsoNormal"><span style="font-weight:bold"><a name="a242"><span>Тип: ФИОТип </span></a></span>
 * </p>
 * <p class="MsoNormal">Тип, содержащий полное наименование физического лица (фамилия/имя/отчество).
 * </p>
 * <p class="MsoNormal"><span style="font-weight:700">Представление значения типа: </span>
 * </p>
 * <p class="MsoNormal">Атрибут Фамилия соответствует фамилии физического лица;
 * </p><p class="MsoNormal">Атрибут Имя соответствует имени физического лица;
 * </p><p class="MsoNormal">Атрибут Отчество соответствует отчеству физического лица при
 *           наличии такового.
 * </p>
 * 
 * </div>
 * <p>Java class for ФИОТип.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ФИОТип">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Фамилия" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Имя" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Отчество" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ФИОТип")
public class FIOType {

    /**
     * Field access is used, so JAXB reads these fields directly. Фамилия and Имя are required by
     * the schema, but a null value is just omitted from the output unless a Schema is set for
     * validation.
     */
    @XmlAttribute(name = "Фамилия", required = true)
    protected String familia;
    @XmlAttribute(name = "Имя", required = true)
    protected String imya;
    /**
     * This is optional. Null means no Отчество attribute is written, which is how a person without
     * one is represented.
     */
    @XmlAttribute(name = "Отчество")
    protected String otchestvo;

    /**
     * Gets the value of the familia property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFamilia() {
        return familia;
    }

    /**
     * Sets the value of the familia property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFamilia(String value) {
        this.familia = value;
    }

    /**
     * Gets the value of the imya property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImya() {
        return imya;
    }

    /**
     * Sets the value of the imya property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImya(String value) {
        this.imya = value;
    }

    /**
     * Gets the value of the otchestvo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtchestvo() {
        // This can return null, both for a person without one and for an instance never filled.
        return otchestvo;
    }

    /**
     * Sets the value of the otchestvo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtchestvo(String value) {
        this.otchestvo = value;
    }

}
