// Stand-in for the host platform's error for a dictionary or relation name that is not declared.
package com.priretec.dictionary.model;

/**
 * Thrown where a dictionary or a relation is named that the module configuration does not declare.
 */
public class EUnknownTableName extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EUnknownTableName(String name) {
		super("Неизвестный справочник: " + name);
	}
}
