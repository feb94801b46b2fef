package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

/**
 * Заполнение поля следующим порядковым номером документа данного типа
 * для текущей организации
 */
@Deprecated
public class GetApplicationNumber extends AbstractFillProc {

	public int applicationNumber = 0;
	public String docType;
	public static String QUERY = "SELECT Count FROM MNS_FILE_NAME_COUNT WHERE DocType=? AND OrgSystemName=?";

	public GetApplicationNumber() {
		super("Устанавливается номер обращения");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		DBMS db = DBMS.getSystemDBMS();
		String localOrgName = Session.getSession().getCurrentOrg().getSystemName();
		docType=dc.getType().getSystemName();
		applicationNumber = 0;

		try {
			// The connection lock is released in the finally block, even when the query fails.
			db.lockConnection();
			try
			{
				PreparedStatement stmt = db.prepareStatement(QUERY);
				try
				{
					stmt.setString(1, docType);
					stmt.setString(2, localOrgName);
					ResultSet rs = stmt.executeQuery();
					try {
						// If several rows match, the last row's Count is kept.
						while (rs.next()) {
							applicationNumber = rs.getInt("Count");
						}
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					stmt.close();
				}
			}
			finally
			{
				db.releaseConnection();
			}
		}
		catch (Exception ex)
		{
			// A failure is only logged, and the field below is not filled.
			Log.error("Ошикба получения порядкового номера документа", ex);
			return;
		}
		// Writes the previously read count plus one, e.g. Count 7 gives "8". The stored count is
		// not changed here. With no row read, the count is taken as 0.
		dc.getField(fieldName).setValue(Integer.toString(++applicationNumber));
	}

}
