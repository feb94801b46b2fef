/*
 * JAXB binding holding a list of orgul elements; the getter creates the list when first needed and
 * returns the live list for adding.
 */
package com.priretec.courier.process.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "orgType", propOrder = { "orgul" })

public class OrgType {

	protected List<OrgulType> orgul;

	public List<OrgulType> getOrgul() {
		
		if (orgul == null) {
            orgul = new ArrayList<OrgulType>();
        }
        return this.orgul;
	}
	
}
