package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TagCommonInfoFile {
	
	private TagValue date;
	private TagValue time;
	private TagDeliveryInfoFile deliveryInfoFile;
	
	/**
	 * Code must supply all three values here. JAXB needs a no-arg constructor to create the
	 * context, so one is provided below for its use.
	 */
	public TagCommonInfoFile(TagValue date, TagValue time,
			TagDeliveryInfoFile deliveryInfoFile) {
		super();
		this.date = date;
		this.time = time;
		this.deliveryInfoFile = deliveryInfoFile;
	}
	
	protected TagCommonInfoFile() {
		super();
	}
	
	/**
	 * @return the date
	 */
	
	@XmlElement(name="ДатаПол")
	public TagValue getDate() {
		return date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(TagValue date) {
		this.date = date;
	}
	/**
	 * @return the time
	 */
	@XmlElement(name="ВремяПол")
	public TagValue getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(TagValue time) {
		this.time = time;
	}
	/**
	 * @return the deliveryInfoFile
	 */
	@XmlElement(name="СведПолФайл")
	public TagDeliveryInfoFile getDeliveryInfoFile() {
		return deliveryInfoFile;
	}
	/**
	 * @param deliveryInfoFile the deliveryInfoFile to set
	 */
	public void setDeliveryInfoFile(TagDeliveryInfoFile deliveryInfoFile) {
		this.deliveryInfoFile = deliveryInfoFile;
	}
	
	
	
	

}
