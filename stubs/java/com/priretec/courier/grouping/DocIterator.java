// Stand-in for the host platform's document iterator: the documents of a selection, one by one, with their count.
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;

public interface DocIterator {

	boolean hasNext();

	Doc next();

	/**
	 * Число документов выборки.
	 */
	int size();
}
