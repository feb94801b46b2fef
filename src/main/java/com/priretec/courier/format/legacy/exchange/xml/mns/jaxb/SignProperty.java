/*
 * Extends TagFileName, so an element carries the inherited имяФайла attribute plus a роль
 * attribute; the two-argument constructor fills both through setters, while JAXB uses the no-arg
 * one.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

public class SignProperty extends TagFileName {
	
	private String role;
	
	public SignProperty() {
		super();
	}
	
	public SignProperty(String fileName, String role) {
		super();
		setFileName(fileName);
		setRole(role);		
	}

	@XmlAttribute(name="роль")
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
