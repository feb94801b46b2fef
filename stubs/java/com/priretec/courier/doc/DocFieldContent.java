// Stand-in for the host platform's set of a document's fields, in the order the document type declares them.
package com.priretec.courier.doc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocFieldContent implements Iterable<DocField> {

	private final Map<String, DocField> fields = new LinkedHashMap<String, DocField>();

	public DocFieldContent(DocType type) {
		for (String name : type.getFieldTypes().keySet())
			fields.put(name, new DocField(name));
	}

	/**
	 * Поле документа; null, если у типа документа нет такого поля.
	 */
	public DocField getField(String name) {
		return fields.get(name);
	}

	public boolean have(String name) {
		return fields.containsKey(name);
	}

	public Iterator<DocField> iterator() {
		return fields.values().iterator();
	}
}
