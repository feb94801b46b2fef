package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.tr_protdoc;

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
    "kno",
    "dopSv"
})
@XmlRootElement(name = "\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435")
public class Prot {

    /** Код вида и подвида документа */
    @XmlElement(name = "\u041a\u041d\u0414", required = true)
    protected String knd;

    /** Код налогового органа по месту учета абонента */
    @XmlElement(name = "\u041a\u043e\u0434\u041d\u041e", required = true)
    protected String kno;

    /** Дополнительные сведения */
    @XmlElement(name = "\u0414\u043e\u043f\u0421\u0432")
    protected DopSv dopSv;

    /**
     * Gets the value of the knd property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKnd() {
        // Null if the element was absent, since the required flag is not enforced without a
        // schema.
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
     * Gets the value of the kno property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKno() {
        return kno;
    }

    /**
     * Sets the value of the kno property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setKno(String value) {
        this.kno = value;
    }

    /**
     * Gets the value of the dopSv property.
	 * 
	 * @return possible object is {@link DopSv }
	 */
    public DopSv getDopSv() {
        // DopSv is optional, so this returns null when the element was absent. It does not return
        // an empty instance.
        return dopSv;
    }

    /**
     * Sets the value of the dopSv property.
	 * 
	 * @param value allowed object is {@link DopSv }
	 */
    public void setDopSv(DopSv value) {
        // Setting null drops the whole element on marshalling, together with any children in its
        // list.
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

        // Without lax, every child element is kept as a raw DOM Element and never bound to a JAXB
        // class.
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
            // Lazy creation means this never returns null. A DopSv with no children yields an
            // empty list, and JAXB fills the field directly when unmarshalling.
            if (any == null) {
                any = new ArrayList<Element>();
            }
            // This returns the live list, so additions and removals change what is marshalled.
            return this.any;
        }

    }

}
