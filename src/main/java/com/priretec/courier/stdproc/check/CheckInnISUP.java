/*
 * For an organisation that MNSUtils.getISUP marks, requires that the INN in the configured field
 * matches a JUR_PERSON record that has at least one POA record.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;

import java.util.List;

import org.w3c.dom.Element;

public class CheckInnISUP extends AbstractCheckProc {
	
	private String inn;
	/**	<p>
		Конструктор по умолчанию.
		</p>
	 */
	public CheckInnISUP( ) {
		super("Проверка ИНН для уполномочного представителя");
	}
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		inn = xnode.getAttribute("field");
	}
	
	public void checkDoc(DocContent doc) throws ECheckFailed {
		try {
			if (MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) {
				FindByRelDict findJur = new FindByRelDict();
				findJur.init("JUR_PERSON", "INN", doc.getField(inn).getValue(), "ID", true);
				// Only the first found ID is used to look up POA records. It is cast to Integer,
				// and any exception, including a failed cast or lookup, ends in fail with the
				// field name.
				List<Object> idList = findJur.search();
				if(idList.isEmpty()) {
					fail(doc, inn);
				} else {
					int idJur = (Integer) idList.get(0);
					FindByRelDict findPoa = new FindByRelDict();
					findPoa.init("POA", "PL_ID", String.valueOf(idJur), "ID", true);
					List<Object> idPoa = findPoa.search();
					if(idPoa.isEmpty()) {
						fail(doc, inn);
					}
				}
			}
		} catch (Exception e) {
			fail(doc, inn);
		}
	}

}
