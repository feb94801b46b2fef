/*
 * JAXB root binding for a check result packet: org elements, doc elements and a required errorinfo
 * element in that order, plus name, isValid and checkDate attributes. checkDate is kept as a
 * string, not a date type. ObjectFactory.createPacket wraps an instance under the element name
 * "packet".
 */
package com.priretec.courier.process.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "packetType", propOrder = {
	    "org",
	    "doc",
	    "errorinfo"
	})
@XmlRootElement
public class PacketType {
	 
	protected List<OrgType> org;
    protected List<DocType> doc;
    @XmlElement(required = true)
    protected String errorinfo;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected Boolean isValid;
    @XmlAttribute
    protected String checkDate;
  
   
    
    // Creates the list when first needed and returns the live list; there is no setter, so entries
    // are added through it.
    public List<OrgType> getOrg() {
        if (org == null) {
            org = new ArrayList<OrgType>();
        }
        return this.org;
    }

    
    // Same lazy creation as getOrg; DocType entries are added to the returned list.
    public List<DocType> getDoc() {
        if (doc == null) {
            doc = new ArrayList<DocType>();
        }
        return this.doc;
    }

    
    public String getErrorinfo() {
        return errorinfo;
    }
    
	public void setErrorinfo(String value) {
        this.errorinfo = value;
    }

	 public String getName() {
	        return name;
   }
	 
	 public void setName(String value) {
	        this.name = value;}
	 
	 public Boolean isIsValid() {
	        return isValid;
   }
	 
	 public void setIsValid(Boolean value) {
	        this.isValid = value;}
	 
	 public String getCheckDate() {
	        return checkDate;
	  }
	 
	 public void setCheckDate(String value) {
	       this.checkDate = value;	}
	 
	
}
