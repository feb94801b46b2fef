/*
 * JAXB binding for an organization entry made only of attributes. KPP and INN get their upper-case
 * XML names from the annotations, while orgName takes the field name; all three are plain strings.
 */
package com.priretec.courier.process.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "orgulType")
public class OrgulType {
	 @XmlAttribute(name = "KPP")
	    protected String kpp;
	    @XmlAttribute(name = "INN")
	    protected String inn;
	    @XmlAttribute
	    protected String orgName;
	    
	    
	    public String getKPP() {
	        return kpp;
	    }
	    
	    public void setKPP(String value) {
	        this.kpp = value;
	    }

	    
	    public String getINN() {
	        return inn;
	    }
	    
	    public void setINN(String value) {
	        this.inn = value;
	    }

	    
	    public String getOrgName() {
	        return orgName;
	    }

	    public void setOrgName(String value) {
	        this.orgName = value;
	    }

	
	

}
