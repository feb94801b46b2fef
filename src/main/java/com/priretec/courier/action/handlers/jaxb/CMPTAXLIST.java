/*
 * Wraps repeated CMP_TAX elements under CMP_TAX_LIST, which CMPVIEW holds after its manager list.
 */
package com.priretec.courier.action.handlers.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * список налоговых данных компании
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmptax"
})
@XmlRootElement(name = "CMP_TAX_LIST")
public class CMPTAXLIST {

    @XmlElement(name = "CMP_TAX", required = true)
    protected List<CMPTAX> cmptax;

    // Lazily creates the list so the result is never null; it returns the live field, so added
    // CMPTAX entries are marshalled in list order.
    public List<CMPTAX> getCMPTAX() {
        if (cmptax == null) {
            cmptax = new ArrayList<CMPTAX>();
        }
        return this.cmptax;
    }

}
