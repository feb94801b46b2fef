// Stand-in for the host platform's document iterator over a list of documents already read.
package com.priretec.courier.process;

import java.util.Iterator;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIterator;

public class UtilDocIterator implements DocIterator {

	private final Iterator<Doc> iterator;
	private final int size;

	public UtilDocIterator(Iterator<Doc> iterator, int size) {
		this.iterator = iterator;
		this.size = size;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public Doc next() {
		return iterator.next();
	}

	@Override
	public int size() {
		return size;
	}
}
