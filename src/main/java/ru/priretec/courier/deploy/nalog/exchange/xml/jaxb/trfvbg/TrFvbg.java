package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.trfvbg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * Квитированной документ - абонент
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="КНД" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="КодНО" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="НомУвед" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="НомГар" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ДопСв">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;any maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "knd",
    "kodNo",
    "nomUved",
    "nomGar",
    "dopSv"
})
@XmlRootElement(name = "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435")
public class TrFvbg {

    /** Код вида и подвида документа */
    @XmlElement(name = "\u041a\u041d\u0414", required = true)
    protected String knd;

    /** Код налогового органа по месту учета абонента */
    @XmlElement(name = "\u041a\u043e\u0434\u041d\u041e", required = true)
    protected String kodNo;

    /** Номер электронного документа об уведомлении о контролируемых сделках */
    @XmlElement(name = "\u041d\u043e\u043c\u0423\u0432\u0435\u0434", required = true)
    protected String nomUved;

    /** Номер транспортного файла */
    @XmlElement(name = "\u041d\u043e\u043c\u0413\u0430\u0440", required = true)
    protected String nomGar;

    /** Дополнительные сведения */
    @XmlElement(name = "\u0414\u043e\u043f\u0421\u0432")
    protected DopSv dopSv;

    /**
     * Gets the value of the knd property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKnd() {
        // The root element name is the same as Prot's in tr_protdoc. The two are told apart by
        // which package's context is used, not by the XML root.
        return knd;
    }

    /**
     * Sets the value of the knd property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setKnd(String value) {
        this.knd = value;
    }

    /**
     * Gets the value of the kodNo property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKodNo() {
        // Null if the element was absent from the input, since the required flag is checked only
        // when a schema is set.
        return kodNo;
    }

    /**
     * Sets the value of the kodNo property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setKodNo(String value) {
        this.kodNo = value;
    }

    /**
     * Gets the value of the nomUved property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getNomUved() {
        // Kept as a String, not a number, so the value round-trips exactly as written.
        return nomUved;
    }

    /**
     * Sets the value of the nomUved property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setNomUved(String value) {
        this.nomUved = value;
    }

    /**
     * Gets the value of the nomGar property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getNomGar() {
        // This is the last required element in propOrder before the optional DopSv. Changing
        // propOrder changes the element order on output.
        return nomGar;
    }

    /**
     * Sets the value of the nomGar property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setNomGar(String value) {
        this.nomGar = value;
    }

    /**
     * Gets the value of the dopSv property.
	 * 
	 * @return possible object is {@link DopSv }
	 */
    public DopSv getDopSv() {
        // DopSv is optional, so this returns null when the element was absent, not an empty
        // instance.
        return dopSv;
    }

    /**
     * Sets the value of the dopSv property.
	 * 
	 * @param value allowed object is {@link DopSv }
	 */
    public void setDopSv(DopSv value) {
        // Setting null leaves out the element and all its collected children on marshalling.
        this.dopSv = value;
    }


    /**
     * <p>Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;any maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "any"
    })
    public static class DopSv {

        // Any child element is kept as a raw DOM Element, because no lax binding to known classes
        // is requested.
        @XmlAnyElement
        protected List<Element> any;

        /**
         * Gets the value of the any property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot.
		 * Therefore any modification you make to the returned list will be present inside
		 * the JAXB object. This is why there is not a <CODE>set</CODE> method for the any
		 * property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getAny().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link Element }
		 * 
		 * 
		 */
        public List<Element> getAny() {
            // Lazy creation means callers never get null, and an empty DopSv gives an empty list.
            if (any == null) {
                any = new ArrayList<Element>();
            }
            // This is the live list, and there is no setter. Content is changed only through this
            // reference.
            return this.any;
        }

    }

}
