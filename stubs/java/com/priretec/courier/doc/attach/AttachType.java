// Stand-in for the host platform's attachment type, declared in the module configuration.
package com.priretec.courier.doc.attach;

public class AttachType {

	private final String systemName;
	private final String baseSystemName;
	private final String name;

	public AttachType(String systemName, String baseSystemName, String name) {
		this.systemName = systemName;
		this.baseSystemName = baseSystemName;
		this.name = name;
	}

	public String getSystemName() {
		return systemName;
	}

	/**
	 * Базовый тип (например MNS или MNSNotSign), от которого происходит этот тип вложения.
	 */
	public String getBaseSystemName() {
		return baseSystemName;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return systemName;
	}
}
