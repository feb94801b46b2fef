package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Значение тэга: the text of one element of the description files, for example
 * {@code <тема>текст</тема>} in OpisMail or {@code <КНД>1166008</КНД>} in
 * DocumentsDeliveryAdvice. The element name comes from the property that holds the value.
 * 
 * <pre>
 * &lt;complexType name="TagValue">
 *   &lt;simpleContent>
 *     &lt;extension base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TagValue", propOrder = {
	"value"
})
public class TagValue {

	// Written as the element's text. A null value writes an empty element.
	@XmlValue
	protected String value;

	/**
	 * JAXB needs this no-arg constructor to create the object while reading XML.
	 */
	public TagValue() {
		super();
	}

	public TagValue(String value) {
		super();
		this.value = value;
	}

}
