// Stand-in for the host platform's receive batches (tables ReceiveBatch, ReceiveBatchDoc): the packet files received and the documents in each.
package com.priretec.courier.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

public class ReceiveBatchManager {

	private final DBMS db;

	public ReceiveBatchManager(DBMS db) {
		this.db = db;
	}

	public void save(ReceiveBatch batch) throws SQLException {
		if (batch.getDBID() == 0)
			batch.setDBID(DBRows.insert(db, "INSERT INTO ReceiveBatch (FromOrg, ToOrg, FileName) VALUES (?,?,?)",
					batch.getFrom().getDBID(), batch.getTo().getDBID(), batch.getFileName()));
	}

	/**
	 * Добавляет документ в пакет (пакет записывается, если еще не записан).
	 */
	public void addDocument(ReceiveBatch batch, Doc doc) throws SQLException {
		save(batch);
		if (!getDocsID(batch).contains(doc.getDBID()))
			DBRows.update(db, "INSERT INTO ReceiveBatchDoc (ReceiveBatch, Doc) VALUES (?,?)", batch.getDBID(), doc.getDBID());
	}

	private List<Integer> getDocsID(ReceiveBatch batch) throws SQLException {
		return DBRows.selectIds(db, "SELECT Doc FROM ReceiveBatchDoc WHERE ReceiveBatch=? ORDER BY ID", batch.getDBID());
	}

	/**
	 * Последний пакет, в котором принят документ.
	 */
	public ReceiveBatch getReceiveBatchByDoc(Doc doc) throws SQLException, EDBObjectNotFound {
		List<ReceiveBatch> list = batches("SELECT ReceiveBatch.ID, FromOrg, ToOrg, FileName FROM ReceiveBatch JOIN ReceiveBatchDoc "
				+ "ON ReceiveBatchDoc.ReceiveBatch = ReceiveBatch.ID WHERE ReceiveBatchDoc.Doc=? ORDER BY ReceiveBatch.ID DESC",
				doc.getDBID());
		if (list.isEmpty())
			throw new EDBObjectNotFound("Документ " + doc.getDBID() + " не принят ни в одном пакете");
		return list.get(0);
	}

	/**
	 * Последний пакет с таким файлом от from к to.
	 */
	public ReceiveBatch getReceiveBatchByFile(Org from, Org to, String fileName) throws SQLException, EDBObjectNotFound {
		List<ReceiveBatch> list = batches("SELECT ID, FromOrg, ToOrg, FileName FROM ReceiveBatch WHERE FromOrg=? AND ToOrg=? "
				+ "AND FileName=? ORDER BY ID DESC", from.getDBID(), to.getDBID(), fileName);
		if (list.isEmpty())
			throw new EDBObjectNotFound("Нет принятого пакета " + fileName);
		return list.get(0);
	}

	private List<ReceiveBatch> batches(String sql, Object... args) throws SQLException {
		OrgManager orgs = Session.getCoreManager().getOrgManager();
		List<ReceiveBatch> result = new ArrayList<ReceiveBatch>();
		for (Object[] row : DBRows.select(db, sql, args)) {
			ReceiveBatch batch = new ReceiveBatch(orgs.getOrg(DBRows.intValue(row[1])), orgs.getOrg(DBRows.intValue(row[2])),
					(String) row[3]);
			batch.setDBID(DBRows.intValue(row[0]));
			result.add(batch);
		}
		return result;
	}
}
