/*
 * Holds the report form block: its name as element название and its identifier as element
 * идентификатор, each a TagValue bound through getter annotations; OpisReport nests it under the
 * name форма.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportFormProperty {

	private TagValue reportName;
	
	private TagValue reportID;

	@XmlElement(name="название")
	public TagValue getReportName() {
		return reportName;
	}

	public void setReportName(TagValue reportName) {
		this.reportName = reportName;
	}
	
	@XmlElement(name="идентификатор")
	public TagValue getReportID() {
		return reportID;
	}

	public void setReportID(TagValue reportID) {
		this.reportID = reportID;
	}
	
	
}
