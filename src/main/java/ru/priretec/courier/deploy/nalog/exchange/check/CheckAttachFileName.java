/*
 * Rejects an attachment whose name already appears in ExtendedDocAttributes.FileName. check
 * returns a message when a row matches and null otherwise, so initAttachName must be called first.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.priretec.core.Log;

public class CheckAttachFileName extends AbstractCheck {
	
	private static final String ATTR_FIELD_FILE_NAME = "FileName";
	
	private static final String ATTR_QUERY = "SELECT " + ATTR_FIELD_FILE_NAME + " FROM " + "ExtendedDocAttributes" + " WHERE " + ATTR_FIELD_FILE_NAME + "=?";

	@Override
	public String check() throws Exception {
		DBMS db = DBMS.getSystemDBMS();
		try {
			// The nested try/finally blocks close the result set, then the statement, then release
			// the connection lock, and this also happens on the early return.
			db.lockConnection();
			try {
				PreparedStatement st = db.prepareStatement(ATTR_QUERY);
				try {
					st.setString(1, attach);
					ResultSet rs = st.executeQuery();
					try {
						if (rs.next()) {
							return "Файл " + attach + " импортировался ранее.";
						}
					} finally {
						rs.close();
					}
				} finally {
					st.close();
				}
			} finally {
				db.releaseConnection();
			}
		} catch (Exception ex) {
			String msg = "Ошибка при проверке имени вложения";
			MsgBox.showErrorMessage(msg, ex);
			Log.error(msg, ex);
			throw ex;
		}
		
		return null;
	}

}
