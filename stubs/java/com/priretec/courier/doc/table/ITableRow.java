// Stand-in for the host platform's row of a document table.
package com.priretec.courier.doc.table;

public interface ITableRow {

	Object getValue(String column);
}
