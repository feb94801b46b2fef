// Stand-in for the host platform's document iterator over a list of document IDs: each document is read when it is reached.
package com.priretec.courier.grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.util.DBMS;

public class DocIdListIterator implements DocIterator {

	private final List<Integer> ids;
	private final boolean nullIfMissing;
	private int position;

	/**
	 * @param db база данных документов (документы читает фабрика документов платформы)
	 * @param sorted true - по возрастанию идентификаторов, false - в порядке списка
	 * @param nullIfMissing true - для документа, которого нет, next() дает null; false - пропускает его
	 */
	public DocIdListIterator(DBMS db, List<Integer> ids, boolean sorted, boolean nullIfMissing) {
		this.ids = new ArrayList<Integer>(ids);
		if (sorted)
			Collections.sort(this.ids);
		this.nullIfMissing = nullIfMissing;
	}

	@Override
	public boolean hasNext() {
		if (!nullIfMissing)
			while (position < ids.size() && DocumentFactory.getInstance().getDocument(ids.get(position)) == null)
				position++;
		return position < ids.size();
	}

	/**
	 * Следующий документ; за концом списка - null.
	 */
	@Override
	public Doc next() {
		if (!hasNext())
			return null;
		return DocumentFactory.getInstance().getDocument(ids.get(position++));
	}

	@Override
	public int size() {
		return ids.size();
	}
}
