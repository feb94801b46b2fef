// Stand-in for the host platform's set of a document's fields, in the order the document type declares them.
package com.priretec.courier.doc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocFieldContent implements Iterable<DocField> {

	private final Map<String, DocField> fields = new LinkedHashMap<String, DocField>();

	public DocFieldContent(DocType type) {
		for (DocFieldType fieldType : type.getFieldTypes().values())
			fields.put(fieldType.getName(), new DocField(fieldType.getName(), fieldType.getTypeName()));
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
