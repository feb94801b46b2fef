/*
 * Binds an element that carries only a file name, in the имяФайла attribute; SignProperty extends
 * it to add a role.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TagFileName {
	
	private String fileName;
	
	public TagFileName() {
		super();
	}
	
	@XmlAttribute(name="имяФайла")
	public String getFileName() {
		return fileName;
	}	

	
	/**
	 * Assigns the field directly rather than through setFileName.
	 */
	public TagFileName(String fileName) {
		super();
		this.fileName = fileName;
	}



	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	

}
