// Stand-in for the host platform's error for a document type that the configuration does not declare.
package com.priretec.courier.doc;

public class EUnknownDocType extends Exception {

	public EUnknownDocType(String systemName) {
		super("Неизвестный тип документа: " + systemName);
	}
}
