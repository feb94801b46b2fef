// Stand-in for the host platform's description of a document field: its name, caption and value type.
package com.priretec.courier.doc;

public class DocFieldType {

	private final String name;
	private final String caption;
	private final String typeName;

	public DocFieldType(String name, String caption, String typeName) {
		this.name = name;
		this.caption = caption;
		this.typeName = typeName;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Тип значения: String, Date, Currency, Boolean ...
	 */
	public String getTypeName() {
		return typeName;
	}
}
