/*
 * Binds a subject block as three child elements, идентификатор, тип and название, each a TagValue,
 * unlike SubjectType, which holds identifier and type as string attributes.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TagSubjectType {
	private TagValue subjectID;
	private TagValue subjectType;
	private TagValue subjectName;
	
	public TagSubjectType() {
		super();
	}
	
	/**
	 * Fills all three values through their setters; JAXB instead uses the no-arg constructor and
	 * the setters when reading XML.
	 */
	public TagSubjectType(TagValue subjectID, TagValue subjectType,
			TagValue subjectName) {
		super();
		setSubjectID(subjectID);
		setSubjectType(subjectType);
		setSubjectName(subjectName);
	}
	@XmlElement(name="идентификатор")
	public TagValue getSubjectID() {
		return subjectID;
	}
	public void setSubjectID(TagValue subjectID) {
		this.subjectID = subjectID;
	}
	
	@XmlElement(name="тип")
	public TagValue getSubjectType() {
		return subjectType;
	}
	public void setSubjectType(TagValue subjectType) {
		this.subjectType = subjectType;
	}
	
	@XmlElement(name="название")
	public TagValue getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(TagValue subjectName) {
		this.subjectName = subjectName;
	}
	
	

}
