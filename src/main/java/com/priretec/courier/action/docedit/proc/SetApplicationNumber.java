/*
 * Stores a numeric counter from a document field in the MNS_FILE_NAME_COUNT table, keyed by
 * document type and the current organization's system name. invoke checks that the value parses as
 * an int and records the document type in the docType field. It then asks recordIsExist whether a
 * row already exists and writes through executor with UPDATE or INSERT. Database errors are logged
 * and not passed to the caller.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.priretec.core.Log;

/**
 * Реализация узла описания сохранения счетчика нумератора номера заявки в МНС.
 *
 * @deprecated
 */
@Deprecated
public class SetApplicationNumber extends AbstractEditProc {
	public String applicationNumber;
	/**
	 * Set by invoke before any query runs; recordIsExist and executor both read it, so calling
	 * them first would bind a null or stale type.
	 */
	public String docType;
	/**
	 * UPDATE and INSERT both take count, document type and organization as their first three
	 * parameters in that order, which lets executor bind either one the same way; INSERT fills
	 * Year with an empty string.
	 */
	public static String UPDATE = "UPDATE MNS_FILE_NAME_COUNT SET [Count]=? WHERE DocType=? AND OrgSystemName=?";
	public static String INSERT = "INSERT INTO MNS_FILE_NAME_COUNT ([Count], DocType, OrgSystemName, [Year]) VALUES (?,?,?,'')";
	public static String QUERY = "SELECT Count FROM MNS_FILE_NAME_COUNT WHERE DocType=? AND OrgSystemName=?";
	/**
	 * Both values are resolved once, when the class is loaded. Queries resolve the current
	 * session's database and organization on each call.
	 */
	public static final DBMS db = Session.getCoreManager().getDBMS();
	public static final String localOrg = Session.getSession().getCurrentOrg().getSystemName();
	
	public SetApplicationNumber() {
		super("Сохранение порядкового номера обращения");
	}
	
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		String count = dc.getField(fieldName).getValue();
		docType = dc.getType().getSystemName();
		try {
			// Only a parse check; the original string is what gets stored. For example "42" passes
			// and is written as "42", while "4a" shows an error dialog and nothing is written.
			Integer.parseInt(count);
		} catch (NumberFormatException ex) {
			String msg = "Полученный для сохранения счетчик не является цифрой";
			MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, ex);
			Log.error(msg, ex);
			return;
		}
		if (recordIsExist()) {
			updateCount(count);
		} else {
			insertCount(count);
		}
	}
	
	public boolean recordIsExist() {
		boolean result = false;
		try {
			DBMS db = Session.getCoreManager().getDBMS();
			String localOrg = Session.getSession().getCurrentOrg().getSystemName();
			db.lockConnection();
			try {
				PreparedStatement stmt = db.prepareStatement(QUERY);
				try {
					stmt.setString(1, docType);
					stmt.setString(2, localOrg);
					ResultSet rs = stmt.executeQuery();
					try {
						if (rs.next()) {
							result = true;
						}
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}
			} finally {
				db.releaseConnection();
			}
		} catch (Exception ex) {
			// Any failure is logged and leaves result false, so invoke then tries an INSERT.
			Log.error("Ошикбка сохранения порядкового номера документа", ex);
		}
		return result;
	}
	
	public void insertCount(String count) {
		executor(count, INSERT);
	}
	
	public void updateCount(String count) {
		executor(count, UPDATE);
	}
	
	public void executor(String count, String queryForExecution) {
		try {
			DBMS db = Session.getCoreManager().getDBMS();
			String localOrg = Session.getSession().getCurrentOrg().getSystemName();
			db.lockConnection();
			try {
				PreparedStatement stmt = db.prepareStatement(queryForExecution);
				try {
					stmt.setString(1, count);
					stmt.setString(2, docType);
					stmt.setString(3, localOrg);
					stmt.executeUpdate();
				} finally {
					stmt.close();
				}
			} finally {
				db.releaseConnection();
			}
		} catch (Exception ex) {
			Log.error("Ошикбка сохранения порядкового номера документа", ex);
		}
	}
}
