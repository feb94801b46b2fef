/*
 * Wraps repeated CMP_MANAGER elements under CMP_MANAGER_LIST, the level between CMPVIEW and
 * CMPMANAGER.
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
 * Класс Java для CMP_MANAGER_LIST complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cmpmanager"
})
@XmlRootElement(name = "CMP_MANAGER_LIST")
public class CMPMANAGERLIST {

    @XmlElement(name = "CMP_MANAGER", required = true)
    protected List<CMPMANAGER> cmpmanager;

    // Lazily creates the list on first call so the result is never null; it returns the live field
    // itself, so entries added here are marshalled in insertion order.
    public List<CMPMANAGER> getCMPMANAGER() {
        if (cmpmanager == null) {
            cmpmanager = new ArrayList<CMPMANAGER>();
        }
        return this.cmpmanager;
    }
}
