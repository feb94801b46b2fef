/*
 * Names this module's document types as system-name strings and resolves them to DocType objects.
 * Callers pass one of these constants to fromSystemName, which asks the current session's document
 * type manager for the matching type. Only the string value matters for the lookup, so a field
 * name and its value need not match, and several values lack the MNS_ prefix most of them share.
 */
package com.priretec.mns.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;

public class MNSDocType {

	// Дополнительные типы документов для МНС/ФНС
	public static final String TEXT = "MNS_TEXT";

	public static final String MESSAGE = "MNS_MESSAGE";

	public static final String MSG501 = "MNS_MESSAGE501";

	public static final String MAILING = "MNS_MAILING";

	public static final String TEXTDESC = "MNS_TEXTDESC";

	public static final String TEXTENCLOSURE = "MNS_TEXTENCLOSURE";

	public static final String ENCLOSURE501 = "MNS_ENCLOSURE501";

	public static final String MAILINGENCLOSURE = "MNS_MAILINGENCLOSURE";

	public static final String DOV = "MNS_DOV";

	public static final String REPORT = "MNS_REPORT";

	public static final String DESCREPORT = "MNS_DESCREPORT";

	public static final String DELIVERYADVICE = "MNS_DELIVERYADVICE";

	public static final String DELIVERYADVICE_OUT = "MNS_DELIVERYADVICE_OUT";

	public static final String ERROR = "MNS_ERROR";

	/**
	 * The value differs in wording from the field name; the lookup uses the value, so renaming the
	 * field is harmless but changing the string is not.
	 */
	public static final String NDFL2_PROTOCOL = "MNS_PROTOCOL_INPUT_2NDFL";

	public static final String NDFL2_REESTR = "MNS_REESTR_2NDFL";

	public static final String NDFL2 = "MNS_2NDFL";

	public static final String DECLARATION = "MNS_DECLARATION";

	public static final String QUERY_ANSWER = "MNS_QUERY_ANSWER";

	public static final String QUERYION = "MNS_QRY_ION";

	public static final String QUERY = "MNS_QUERY";

	public static final String QUERYIONOFF = "MNS_QRY_ION_OFF";

	public static final String ZAPR = "MNS_ZAPR";

	public static final String OBR_NP = "MNS_OBRNP";

	public static final String SO = "MNS_SO";
	public static final String SO5 = "MNS_SO5";

	/**
	 * Unlike most constants here, this value has no MNS_ prefix.
	 */
	public static final String NOSRCHIS = "NO_SRCHIS";

	// Описание документа
	public final static String DESCRIPTION_DOC = "DESCRIPTION_DOC";
	/**
	 * A different system name from DESCRIPTION_DOC above, so the two resolve independently and are
	 * not interchangeable.
	 */
	public final static String MNS_DESCRIPTION_DOC = "MNS_DESCRIPTION_DOC";
	
	public final static String NOTICECORRECT = "MNS_NOTICE_CORRECT";

	public final static String NOTICEINPUT = "MNS_NOTICE_INPUT";

	public final static String NOTICEREFUSE = "MNS_NOTICE_REFUSE";

	public final static String MNS_FREEFORMATDOC_ANSWER_READER = "MNS_FREEFORMATDOC_ANSWER_READER";

	/**
	 * No MNS_ prefix, unlike MNS_FREEFORMATDOC_ANSWER_READER just above it.
	 */
	public final static String DESCRIPTION_DOC_ANSWER_READER = "DESCRIPTION_DOC_ANSWER_READER";
	
	public static final String ZVLRPOK = "MNS_ZVLRPOK";
	
	public static final String ZVLRPOK_OTZYV = "MNS_ZVLRPOK_OTZYV";
	
	public static final String ZVLRPOK_PROV = "MNS_ZVLRPOK_PROV";
	
	public static final String ZVLRPOK_NESOOTV = "MNS_ZVLRPOK_NESOOTV";
	
	public static final String DOC = "MNS_DOC";
	
	public static final String DOCENCLOSURE = "MNS_DOCENCLOSURE";
	
	public static final String DOCCONFIRMATION = "MNS_DOCCONFIRMATION";
	
	public static final String CONFIRMATION = "MNS_CONFIRMATION";
	
	public static final String NOTICE_REFUSE_OUT = "MNS_NOTICE_REFUSE_OUT";
	
	public static final String NOTICE_CORRECT_OUT = "MNS_NOTICE_CORRECT_OUT";
	
	public static final String PRESENTATION = "MNS_PRESENTATION";
	
	public static final String PRESENCLOSURE = "MNS_PRESENCLOSURE";
	
	/**
	 * No MNS_ prefix; it is distinct from DOV, whose value is MNS_DOV.
	 */
	public static final String ON_DOV = "ON_DOV";
	
	public static final String ERROR_OUT = "MNS_ERROR_OUT";
	
	public static final String BANK_NOTICE = "MNS_BANK_NOTICE";
	
	/**
	 * No MNS_ prefix, unlike the other enclosure types such as MNS_DOCENCLOSURE and
	 * MNS_PRESENCLOSURE.
	 */
	public static final String DECLENCLOSURE = "DECLENCLOSURE";

	/**
	 * Goes through Session.getSession().getCurrentCoreManager(), while MNSDocState.fromId goes
	 * through Session.getCoreManager(); keep that difference in mind when changing either lookup.
	 */
	public static DocType fromSystemName(String systemName) {
		return Session.getSession().getCurrentCoreManager().getDocTypeManager()
				.getDocTypeBySystemName(systemName);
	}
}
