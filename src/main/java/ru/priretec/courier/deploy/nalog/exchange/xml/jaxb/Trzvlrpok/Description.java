package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.Trzvlrpok;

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
 * JAXB binding for the root element "описание". Fields map by field access to КНД, КодНО,
 * НомерДокНП and the optional ДопСв, and are written in propOrder order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "knd",
    "kno",
    "numDocNP",
    "optionalInfo"
})
@XmlRootElement(name = "описание")
public class Description {

    // required = true marks the element mandatory in a generated schema. The field stays null
    // until it is set or unmarshalled.
    @XmlElement(name = "КНД", required = true)
    protected String knd;
    @XmlElement(name = "КодНО", required = true)
    protected String kno;
    @XmlElement(name = "НомерДокНП", required = true)
    protected String numDocNP;
    @XmlElement(name = "ДопСв")
    protected Description.OptionalInfo optionalInfo;

    /**
     * Gets the value of the knd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKnd() {
        return knd;
    }

    /**
     * Sets the value of the knd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKnd(String value) {
        this.knd = value;
    }

    public String getKno() {
		return kno;
	}


	public void setKno(String kno) {
		this.kno = kno;
	}


	public String getNumDocNP() {
        return numDocNP;
    }

    /**
     * Sets the value of the numDocNP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumDocNP(String value) {
        this.numDocNP = value;
    }

    /**
     * Gets the value of the optionalInfo property.
     * 
     * @return
     *     possible object is
     *     {@link Description.OptionalInfo }
     *     
     */
    public Description.OptionalInfo getOptionalInfo() {
        return optionalInfo;
    }

    /**
     * Sets the value of the optionalInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Description.OptionalInfo }
     *     
     */
    public void setOptionalInfo(Description.OptionalInfo value) {
        this.optionalInfo = value;
    }


    // Holder for the ДопСв content. Every child element is kept as a raw DOM Element, because
    // @XmlAnyElement without lax does not bind it to a class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "any"
    })
    public static class OptionalInfo {

        @XmlAnyElement
        protected List<Element> any;

        /**
         * Gets the value of the any property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the any property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAny().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Element }
         * 
         * 
         */
        public List<Element> getAny() {
            // The list is created on first access, so a ДопСв read with no children still yields
            // an empty list rather than null.
            if (any == null) {
                any = new ArrayList<Element>();
            }
            return this.any;
        }

    }

}
