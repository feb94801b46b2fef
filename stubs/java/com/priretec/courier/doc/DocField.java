// Stand-in for the host platform's document field: a named text value.
package com.priretec.courier.doc;

public class DocField {

	private final String name;
	private String value = "";

	public DocField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * null хранится как пустая строка.
	 */
	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
