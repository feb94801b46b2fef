/*
 * JAXB binding for the `rRegistration` root element, holding a `COMPANY` element followed by a
 * `CERTS` element. Both are marked required, and the annotated fields themselves are bound because
 * access type is FIELD, so the getters and setters play no part in marshalling.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "company", "certs" })
@XmlRootElement(name = "rRegistration")
public class RRegistration {

    // The element names are upper case, so the XML must use `COMPANY` and `CERTS` exactly.
    @XmlElement(name = "COMPANY", required = true)
    protected COMPANY company;    
    @XmlElement(name = "CERTS", required = true)
    protected CERTS certs;

   
    public COMPANY getCOMPANY() {
        return company;
    }
   
    public void setCOMPANY(COMPANY value) {
        this.company = value;
    }

    public CERTS getCERTS() {
        return certs;
    }
  
    public void setCERTS(CERTS value) {
        this.certs = value;
    }
}
