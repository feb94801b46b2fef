/*
 * JAXB binding for one signature result, made only of attributes: certID, description, isValid and
 * role. Because the FIELD access type is used, the field names give the XML attribute names, and
 * isValid is a Boolean that may be null when absent.
 */
package com.priretec.courier.process.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signType")
public class SignType {

	 @XmlAttribute
	    protected String certID;
	    @XmlAttribute
	    protected String description;
	    @XmlAttribute
	    protected Boolean isValid;
	    @XmlAttribute
	    protected String role;
	  
	    public String getCertID() {
	        return certID;
	    }

	    public void setCertID(String value) {
	        this.certID = value;
	    }
	    
	    public String getDescription() {
	        return description;
	    }
	    
	    public void setDescription(String value) {
	        this.description = value;
	    }
	    
	    public Boolean isIsValid() {
	        return isValid;
	    }
	    
	    public void setIsValid(Boolean value) {
	        this.isValid = value;
	    }
	    
	    public String getRole() {
	        return role;
	    }
	    
	    public void setRole(String value) {
	        this.role = value;
	    }
	
}
