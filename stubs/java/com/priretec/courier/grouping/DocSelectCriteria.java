// Stand-in for the host platform's document selection criteria: conditions on the documents, and the iterators over those that meet them all.
package com.priretec.courier.grouping;

import java.sql.SQLException;

public interface DocSelectCriteria {

	void addSelectCondition(DocIdSelectCondition condition);

	/**
	 * Документы, отвечающие всем условиям, прочитанные сразу.
	 */
	DocIterator getDocIterator() throws SQLException;

	/**
	 * Документы, отвечающие всем условиям: выбираются их идентификаторы, документ читается,
	 * когда до него доходит очередь.
	 */
	DocIterator getDocIDIterator() throws SQLException;
}
