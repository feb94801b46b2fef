/*
 * Maps the report description element описаниеОтчета to Java for JAXB, with one child element per
 * annotated getter: the nested форма block held by ReportFormProperty, then год, типПериода,
 * номерПериода, номерОтчета and видОтчета, each a TagValue. JAXB binds these through the public
 * getter and setter pairs, so each mapped getter needs its matching setter for reading XML.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="описаниеОтчета")
public class OpisReport {
	
	private TagValue okpo;
	
	private ReportFormProperty reportFormProperty;
	
	private TagValue year;
	
	private TagValue periodType;
	
	private TagValue periodNumber;
	
	private TagValue reportNumber;
	
	private TagValue reportType;
	
	/**
	 * Renames the nested report form block to форма; its own child elements come from
	 * ReportFormProperty's annotated getters.
	 */
	@XmlElement(name="форма")
	public ReportFormProperty getReportFormProperty() {
		return reportFormProperty;
	}
	public void setReportFormProperty(ReportFormProperty reportFormProperty) {
		this.reportFormProperty = reportFormProperty;
	}
	
	@XmlElement(name="год")
	public TagValue getYear() {
		return year;
	}
	public void setYear(TagValue year) {
		this.year = year;
	}
	
	@XmlElement(name="типПериода")
	public TagValue getPeriodType() {
		return periodType;
	}
	public void setPeriodType(TagValue periodType) {
		this.periodType = periodType;
	}
	
	@XmlElement(name="номерПериода")
	public TagValue getPeriodNumber() {
		return periodNumber;
	}
	public void setPeriodNumber(TagValue periodNumber) {
		this.periodNumber = periodNumber;
	}
	
	@XmlElement(name="номерОтчета")
	public TagValue getReportNumber() {
		return reportNumber;
	}
	public void setReportNumber(TagValue reportNumber) {
		this.reportNumber = reportNumber;
	}
	
	@XmlElement(name="видОтчета")
	public TagValue getReportType() {
		return reportType;
	}
	public void setReportType(TagValue reportType) {
		this.reportType = reportType;
	}
	
	

}
