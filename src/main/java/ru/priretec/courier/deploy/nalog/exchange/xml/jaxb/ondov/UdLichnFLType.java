package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Удостоверение личности физического лица
 * 
 * <p>Java class for УдЛичнФЛТип complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="УдЛичнФЛТип">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="КодВидДок" use="required" type="{http://ondov.nalog.ru}КодДоклУдЛичнФЛТип" />
 *       &lt;attribute name="СерНомДок" use="required" type="{http://ondov.nalog.ru}СерНомДокТип" />
 *       &lt;attribute name="ДатаДок" use="required" type="{http://ondov.nalog.ru}ДатаТипБез" />
 *       &lt;attribute name="ВыдДок" use="required" type="{http://ondov.nalog.ru}Строка1-120БезПроб" />
 *       &lt;attribute name="КодВыдДок" type="{http://ondov.nalog.ru}КодВыдДок" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "\u0423\u0434\u041b\u0438\u0447\u043d\u0424\u041b\u0422\u0438\u043f")
public class UdLichnFLType {

    /** Код вида документа, удостоверяющего личность */
    @XmlAttribute(name = "\u041a\u043e\u0434\u0412\u0438\u0434\u0414\u043e\u043a", required = true)
    protected String kodVidDok;

    /** Серия и номер документа */
    @XmlAttribute(name = "\u0421\u0435\u0440\u041d\u043e\u043c\u0414\u043e\u043a", required = true)
    protected String serNomDok;

    /** Дата выдачи документа */
    @XmlAttribute(name = "\u0414\u0430\u0442\u0430\u0414\u043e\u043a", required = true)
    protected String dataDok;

    /** Орган, выдавший документ */
    @XmlAttribute(name = "\u0412\u044b\u0434\u0414\u043e\u043a", required = true)
    protected String vydDok;

    /** Код подразделения, выдавшего документ */
    @XmlAttribute(name = "\u041a\u043e\u0434\u0412\u044b\u0434\u0414\u043e\u043a")
    protected String kodVydDok;

    /**
     * Gets the value of the kodVidDok property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKodVidDok() {
        // Kept as a String, not parsed, so the code round-trips exactly as written in the XML.
        return kodVidDok;
    }

    /**
     * Sets the value of the kodVidDok property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setKodVidDok(String value) {
        this.kodVidDok = value;
    }

    /**
     * Gets the value of the serNomDok property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getSerNomDok() {
        return serNomDok;
    }

    /**
     * Sets the value of the serNomDok property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setSerNomDok(String value) {
        // Series and number stay one String. Nothing here splits or normalises them.
        this.serNomDok = value;
    }

    /**
     * Gets the value of the dataDok property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getDataDok() {
        // The date is a String, not a date type. Its format is whatever the XML or the caller
        // supplies, and it is neither parsed nor checked.
        return dataDok;
    }

    /**
     * Sets the value of the dataDok property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setDataDok(String value) {
        this.dataDok = value;
    }

    /**
     * Gets the value of the vydDok property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getVydDok() {
        // May be null after unmarshalling if the attribute was absent, despite the required flag.
        return vydDok;
    }

    /**
     * Sets the value of the vydDok property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setVydDok(String value) {
        this.vydDok = value;
    }

    /**
     * Gets the value of the kodVydDok property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKodVydDok() {
        return kodVydDok;
    }

    /**
     * Sets the value of the kodVydDok property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setKodVydDok(String value) {
        // This is the only optional attribute of the type, so null omits it on marshalling.
        this.kodVydDok = value;
    }

}
