/*
 * Stores and looks up pairs of an int document number and a string id in the IDDocCount table
 * through the platform DBMS. The SQL comes from getQueryInsert and getQuerySelect, so a subclass
 * can run the same insert and select against another table. The static helpers always build a
 * plain IdDoc on the system DBMS.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class IdDoc {

	private static String QWERY_SELECT = "SELECT Doc FROM IDDocCount WHERE IDoc=?";
	private static String QWERY_INSERT = "INSERT INTO IDDocCount (Doc, IDoc) VALUES (?,?)";
	
	public static void setIDFile(int idDoc, String id) throws ECheckFailed {
		new IdDoc().setIDFile(DBMS.getSystemDBMS(), idDoc, id);
	}
	
	public void setIDFile(DBMS db, int idDoc, String id) throws ECheckFailed {
		
		try {
			
			// The insert runs in its own transaction, which is committed only after execute
			// succeeds; closeTransaction runs either way.
			db.openTransaction();
			try {
				
				PreparedStatement stmt = db.prepareStatement(getQueryInsert());
				try {
					
					stmt.setInt(1, idDoc);
					stmt.setString(2, id);
					stmt.execute();
					
				} finally {
					stmt.close();
				}
				
				db.commitTransaction();
				
			} finally {
				db.closeTransaction();
			}
			
		} catch (Exception e) {
			// Any failure is rethrown as ECheckFailed with the original exception as its cause.
			throw (ECheckFailed) new ECheckFailed(e.getMessage(), e).initCause(e);
		}
	}

	protected String getQueryInsert() {
		return QWERY_INSERT;
	}
	
	public static int getID(String id) throws ECheckFailed {
		return new IdDoc().getID(DBMS.getSystemDBMS(), id);
	}

	public int getID(DBMS db, String id) throws ECheckFailed {
		
		try {
			
			// The connection is locked for the select and released in finally, even on error.
			db.lockConnection();
			try {
				
				PreparedStatement stmt = db.prepareStatement(getQuerySelect());
				try {
					
					stmt.setString(1, id);
					
					ResultSet rs = stmt.executeQuery();
					try {
						
						// Only the first matching row is read; with no match the method falls
						// through to -1.
						if (rs.next()) {
							return rs.getInt("Doc");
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
			
		} catch (Exception e) {
			throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
		}
		
		return -1;
	}
	
	protected String getQuerySelect() {
		return QWERY_SELECT;
	}
}
