/*
 * Overrides getOrg to return the organization whose system name is "SOS" plus the document's
 * TAXCODE field when ExchangeUtil reports the main organization, and "SOS" plus its REGIONCODE
 * field otherwise.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.util.ExchangeUtil;

import java.sql.SQLException;

public class DelPostCertInTable extends DelClientCertInTable {

	@Override
	public Org getOrg() throws SQLException {
		// Орг для сервиса: по TAXCODE для главной организации, иначе по REGIONCODE
		String postOrg = (ExchangeUtil.isMainOrg())? 
		        "SOS" + docContent.getField("TAXCODE").getValue():"SOS" + docContent.getField("REGIONCODE").getValue();
		return Session.getCoreManager().getOrgManager().getOrgBySystemName(postOrg);
	}
}
