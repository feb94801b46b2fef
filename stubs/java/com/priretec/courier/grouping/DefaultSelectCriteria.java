// Stand-in for the host platform's document selection over the table Doc of the session's database.
package com.priretec.courier.grouping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.manager.DBRows;
import com.priretec.courier.process.UtilDocIterator;
import com.priretec.util.DBMS;

public class DefaultSelectCriteria implements DocSelectCriteria {

	private final List<DocIdSelectCondition> conditions = new ArrayList<DocIdSelectCondition>();

	@Override
	public void addSelectCondition(DocIdSelectCondition condition) {
		conditions.add(condition);
	}

	@Override
	public DocIterator getDocIterator() throws SQLException {
		List<Doc> docs = new ArrayList<Doc>();
		for (int id : selectIds()) {
			Doc doc = DocumentFactory.getInstance().getDocument(id);
			if (doc != null)
				docs.add(doc);
		}
		return new UtilDocIterator(docs.iterator(), docs.size());
	}

	@Override
	public DocIterator getDocIDIterator() throws SQLException {
		return new DocIdListIterator(db(), selectIds(), false, false);
	}

	private List<Integer> selectIds() throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT Doc.ID FROM Doc WHERE 1=1");
		Object[] args = new Object[conditions.size()];
		for (int i = 0; i < args.length; i++) {
			sql.append(" AND ").append(conditions.get(i).getSQLCondition());
			args[i] = conditions.get(i).getValue();
		}
		return DBRows.selectIds(db(), sql.append(" ORDER BY Doc.ID").toString(), args);
	}

	private static DBMS db() {
		return Session.getCoreManager().getDBMS();
	}
}
