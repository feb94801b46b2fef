// Stand-in for the host platform's error for an attachment type that the configuration does not declare.
package com.priretec.courier.doc;

public class EUnknownAttachType extends Exception {

	public EUnknownAttachType(String systemName) {
		super("Неизвестный тип вложения: " + systemName);
	}
}
