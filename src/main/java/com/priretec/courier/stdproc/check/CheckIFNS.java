/*
 * Fails the document unless the inspection named by the configured field is among the external
 * organisations linked to the current organisation.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckIFNS extends AbstractCheckProc 
{
	public String ifns;
	/**	<p>
		Конструктор по умолчанию.
		</p> 
	 */	
	public CheckIFNS( ) {
		super("Проверка ИФНС");
	}
	@Override
	public void init(Element element) {
		super.init(element);
		ifns =  element.getAttribute("field") ;
	}
	public void checkDoc(DocContent dc) throws ECheckFailed {
		try {
			ExternalOrg externalOrg =  Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(dc.getField(ifns).getValue());
			// A missing link is raised as a bare exception so it shares the catch path: any error,
			// including a failed lookup, fails the check with the field name.
			if (!Session.getCoreManager().getOrgManager().getExternalOrgsByLocalOrg(Session.getSession().getCurrentOrg()).contains(externalOrg))
				throw new Exception();
			
		} 
		catch (Exception e) {
			fail(dc, ifns);
		}
	}

}
