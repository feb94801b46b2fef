package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.trsosh;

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
 * JAXB binds the fields directly, not the accessors. Child elements are written in propOrder
 * order: кодОшибки, описание, ДопСв.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "kodOshibki", "opisaniye", "dopSv" })
@XmlRootElement(name = "ошибка")
public class Sosh {

	@XmlElement(name = "кодОшибки")
	protected String kodOshibki;
	// Only описание is marked required. кодОшибки and ДопСв may be absent, and then their fields
	// stay null after unmarshalling.
	@XmlElement(name = "описание", required = true)
	protected String opisaniye;
	@XmlElement(name = "ДопСв")
	protected Sosh.DopSv dopSv;

	/**
	 * Gets the value of the kodOshibki property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKodOshibki() {
		return kodOshibki;
	}

	/**
	 * Sets the value of the kodOshibki property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKodOshibki(String value) {
		this.kodOshibki = value;
	}

	/**
	 * Gets the value of the opisaniye property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOpisaniye() {
		return opisaniye;
	}

	/**
	 * Sets the value of the opisaniye property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOpisaniye(String value) {
		this.opisaniye = value;
	}

	/**
	 * Gets the value of the dopSv property.
	 * 
	 * @return possible object is {@link Sosh.DopSv }
	 * 
	 */
	public Sosh.DopSv getDopSv() {
		return dopSv;
	}

	/**
	 * Sets the value of the dopSv property.
	 * 
	 * @param value
	 *            allowed object is {@link Sosh.DopSv }
	 * 
	 */
	public void setDopSv(Sosh.DopSv value) {
		this.dopSv = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence maxOccurs="unbounded">
	 *         &lt;any/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "any" })
	public static class DopSv {

		// Without lax, every child of ДопСв is kept as a raw DOM Element in document order,
		// whatever its name.
		@XmlAnyElement
		protected List<Element> any;

		/**
		 * Gets the value of the any property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the any property.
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
			// The field stays null until first access, so callers should use getAny() rather than
			// the field. The list returned is live.
			if (any == null) {
				any = new ArrayList<Element>();
			}
			return this.any;
		}

	}

}
