// Stand-in for the host platform's send batches (tables SendBatch, SendBatchDoc): the packet files sent and the documents in each.
package com.priretec.courier.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.SendBatch;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

public class SendBatchManager {

	private final DBMS db;

	public SendBatchManager(DBMS db) {
		this.db = db;
	}

	public void save(SendBatch batch) throws SQLException {
		if (batch.getDBID() == 0)
			batch.setDBID(DBRows.insert(db, "INSERT INTO SendBatch (FromOrg, ToOrg, FileName) VALUES (?,?,?)",
					batch.getFrom().getDBID(), batch.getTo().getDBID(), batch.getFileName()));
	}

	/**
	 * Добавляет документ в пакет (пакет записывается, если еще не записан).
	 */
	public void addDocument(SendBatch batch, Doc doc) throws SQLException {
		save(batch);
		if (!getDocsID(batch).contains(doc.getDBID()))
			DBRows.update(db, "INSERT INTO SendBatchDoc (SendBatch, Doc) VALUES (?,?)", batch.getDBID(), doc.getDBID());
	}

	/**
	 * Идентификаторы документов пакета в порядке добавления.
	 */
	public List<Integer> getDocsID(SendBatch batch) throws SQLException {
		return DBRows.selectIds(db, "SELECT Doc FROM SendBatchDoc WHERE SendBatch=? ORDER BY ID", batch.getDBID());
	}

	/**
	 * Пакеты, в которых отправлен документ (пустой список для null).
	 */
	public List<SendBatch> getSendBatchListByDoc(Doc doc) throws SQLException {
		if (doc == null)
			return new ArrayList<SendBatch>();
		return batches("SELECT SendBatch.ID, FromOrg, ToOrg, FileName FROM SendBatch JOIN SendBatchDoc "
				+ "ON SendBatchDoc.SendBatch = SendBatch.ID WHERE SendBatchDoc.Doc=? ORDER BY SendBatch.ID", doc.getDBID());
	}

	/**
	 * Последний пакет с таким файлом от from к to.
	 */
	public SendBatch getSendBatchByFile(Org from, Org to, String fileName) throws SQLException, EDBObjectNotFound {
		List<SendBatch> list = batches("SELECT ID, FromOrg, ToOrg, FileName FROM SendBatch WHERE FromOrg=? AND ToOrg=? "
				+ "AND FileName=? ORDER BY ID DESC", from.getDBID(), to.getDBID(), fileName);
		if (list.isEmpty())
			throw new EDBObjectNotFound("Нет отправленного пакета " + fileName);
		return list.get(0);
	}

	private List<SendBatch> batches(String sql, Object... args) throws SQLException {
		OrgManager orgs = Session.getCoreManager().getOrgManager();
		List<SendBatch> result = new ArrayList<SendBatch>();
		for (Object[] row : DBRows.select(db, sql, args)) {
			SendBatch batch = new SendBatch(orgs.getOrg(DBRows.intValue(row[1])), orgs.getOrg(DBRows.intValue(row[2])),
					(String) row[3]);
			batch.setDBID(DBRows.intValue(row[0]));
			result.add(batch);
		}
		return result;
	}
}
