/*
 * A configuration-only edit procedure: init copies the taxBaseName and taxBasePath attributes into
 * inherited fields, and invoke does nothing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

public class ChangeMNSOrgSystemName extends FindPostInfo{
	public DocContent docContent;
	
	@Override
	public void init(Element xnode) {
		// DOM getAttribute returns an empty string, not null, when the attribute is absent.
		taxBaseName = xnode.getAttribute("taxBaseName");
		taxBasePath = xnode.getAttribute("taxBasePath");
	}
	
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
	}
	
}
