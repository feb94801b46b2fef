/*
 * JAXB binding for one checked document: a list of sign elements followed by a required errorinfo
 * element, plus fileName and isValid attributes. Fields are bound directly because of the FIELD
 * access type, and propOrder fixes the element order.
 */
package com.priretec.courier.process.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "docType", propOrder = {"sign", "errorinfo"})
public class DocType {

	protected List<SignType> sign;	
	@XmlElement(required = true)
    protected String errorinfo;
	@XmlAttribute 
	protected String fileName;
	@XmlAttribute 
    protected Boolean isValid;

	    
    // Creates the list when first needed and returns the live list, so callers add signs through
    // it; there is no setter.
    public List<SignType> getSign() {
        if (sign == null) {
            sign = new ArrayList<SignType>();
        }
        return this.sign;
    }

    public String getErrorinfo() {
        return errorinfo;
    }   
    public void setErrorinfo(String value) {
        this.errorinfo = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }
    public Boolean isIsValid() {
        return isValid;
    }
    public void setIsValid(Boolean value) {
        this.isValid = value;
    }
	
}
