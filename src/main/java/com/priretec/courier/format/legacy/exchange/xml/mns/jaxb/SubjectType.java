/*
 * Binds a subject as one element carrying its identifier and type in the attributes
 * идентификаторСубъекта and типСубъекта, with no child content; TagSubjectType carries similar
 * data as child elements instead.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SubjectType {
	private String subjectID;
	private String subjectType;
	
	/**
	 * JAXB creates instances through this no-arg constructor when reading XML.
	 */
	public SubjectType() {
		super();
	}
	
	public SubjectType(String subjectID, String subjectType) {
		super();
		setSubjectID(subjectID);
		setSubjectType(subjectType);
	}
	
	@XmlAttribute(name="идентификаторСубъекта")
	public String getSubjectID() {
		return subjectID;
	}
	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}
	
	@XmlAttribute(name="типСубъекта")
	public String getSubjectType() {
		return subjectType;
	}
	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}
	
	

}
