package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TagDeliveryInfoFile {
	
	private TagValue fileName;
	private TagValue signFile;
	
	/**
	 * The ИмяПостФайла value comes first and the ЭЦППолФайл value second. Both are TagValue, so a
	 * swap still compiles.
	 */
	public TagDeliveryInfoFile(TagValue fileName, TagValue signFile) {
		super();
		setFileName(fileName);
		setSignFile(signFile);
	}

	public TagDeliveryInfoFile() {
		super();
	}

	/**
	 * @return the fileName
	 */
	@XmlElement(name="ИмяПостФайла")
	public TagValue getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(TagValue fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the signFile
	 */
	@XmlElement(name="ЭЦППолФайл")
	public TagValue getSignFile() {
		return signFile;
	}

	/**
	 * @param signFile the signFile to set
	 */
	public void setSignFile(TagValue signFile) {
		this.signFile = signFile;
	}
	
	
	

}
