// Stand-in for the host platform's document field: a named text value ("1"/"0" for a Boolean field).
package com.priretec.courier.doc;

public class DocField {

	private final String name;
	private final boolean logical;
	private String value = "";

	public DocField(String name, String typeName) {
		this.name = name;
		this.logical = "Boolean".equals(typeName);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * null хранится как пустая строка; логическое поле хранит "1" или "0" (и для "true"/"false").
	 */
	public void setValue(String value) {
		if (logical && "true".equalsIgnoreCase(value))
			value = "1";
		else if (logical && "false".equalsIgnoreCase(value))
			value = "0";
		this.value = value == null ? "" : value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
