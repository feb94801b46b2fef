// Stand-in for the host platform's factory of dictionary extractions: only the members the module calls.
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;

public class ExtractionFactory {
	private static final ExtractionFactory INSTANCE = new ExtractionFactory();

	public ExtractionFactory() {
	}

	public static ExtractionFactory getInstance() {
		return INSTANCE;
	}

	/** The rows of table matching condition; they are read by reload. */
	public Extraction extract(Table table, ExtractCondition condition) {
		if (table == null) {
			throw new IllegalArgumentException("Справочник не задан");
		}
		return new Extraction(table, condition);
	}
}
