// Stand-in for the host platform's set of a document's tables.
package com.priretec.courier.doc;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.priretec.courier.doc.table.IDocTable;

public class DocTableContent {

	private final Doc doc;
	private final Map<String, IDocTable> tables = new LinkedHashMap<String, IDocTable>();

	public DocTableContent(Doc doc) {
		this.doc = doc;
		for (Map.Entry<String, List<String>> e : doc.getType().getTableColumns().entrySet())
			tables.put(e.getKey(), new DocTable(e.getKey(), e.getValue()));
	}

	public boolean have(String name) {
		return tables.containsKey(name);
	}

	public IDocTable getTable(String name) {
		return tables.get(name);
	}

	public Iterator<String> elementNames() {
		return tables.keySet().iterator();
	}

	/**
	 * Удаляет сохраненные строки таблиц документа из базы данных.
	 */
	public void deleteDocTables() throws SQLException {
		DocumentFactory.getInstance().deleteTables(doc);
	}
}
