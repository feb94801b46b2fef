/*
 * Integer codes from 4000 to 4015 for this module's document states, plus fromId, which turns a
 * code into a DocState through the session's state manager.
 */
package com.priretec.mns.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;

import java.sql.SQLException;

public class MNSDocState {

	/* принят FNS */
	public static final int DELIVERED_FNS = 4000;
	/* ответы налоговой об успешной обработке документа */
	public static final int ACCEPT_FNS = 4001;
	/* ответы налоговой об отказе обработки */
	public static final int REFUSE_BY_FNS = 4002;
	/* документы, обработанные налоговой */
	public static final int PROCESSED = 4003;
	public static final int REFUSED_BY_SOED = 4004;
	public static final int REQUIRE_CORRECTION = 4005;
	public static final int ERROR = 4006;
	public static final int ACCEPTED_BY_EOD = 4007;
	public static final int REFUSED_BY_EOD = 4008;
	public static final int GOT_ANSWER = 4009;
	public static final int ACCEPT_SOED = 4010;
	public static final int APPLICATION_ACCEPTED = 4011;
	public static final int APPLICATION_ABONDON = 4012;
	public static final int APPLICATION_MISMATCH = 4013;
	/**
	 * The two tax-order codes are declared out of numeric order: rejected is 4015 and accepted is
	 * 4014.
	 */
	public static final int TAX_ORDER_REJECTED = 4015;
	public static final int TAX_ORDER_ACCEPTED = 4014;

	/**
	 * Any SQLException from the state manager reaches the caller unchanged.
	 */
	public static DocState fromId(int id) throws SQLException {
		return Session.getCoreManager().getStateManager().getDocStateByID(id);
	}

}
