// Stand-in for the host platform's sign format (module configuration, section signFormats): the class that gives the signed data of a document.
package com.priretec.courier.format;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.ILegacyDocSignFormat;
import com.priretec.courier.format.sign.IDocSignFormat;

public class SignFormat {

	private final String systemName;
	private final String name;
	private final String className;
	/** Формат подписывает по-старому: первая строка и данные (ILegacyDocSignFormat). */
	private boolean legacySupport;

	public SignFormat(String systemName, String name, String className, boolean legacySupport) {
		this.systemName = systemName;
		this.name = name;
		this.className = className;
		this.legacySupport = legacySupport;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getName() {
		return name;
	}

	public boolean isLegacySupport() {
		return legacySupport;
	}

	/**
	 * Подписываемые данные документа.
	 */
	public byte[] getDocContent(Doc doc) throws Exception {
		return createFormat().getDocContent(doc);
	}

	/**
	 * Подписываемые данные документа для подписей блока с первой строкой firstLine: по-старому,
	 * если формат это поддерживает (legacySupport и класс ILegacyDocSignFormat), иначе как
	 * getDocContent(doc).
	 */
	public byte[] getDocContent(Doc doc, String firstLine) throws Exception {
		Object format = Class.forName(className).getDeclaredConstructor().newInstance();
		if (legacySupport && format instanceof ILegacyDocSignFormat)
			return ((ILegacyDocSignFormat) format).getDocContent(doc, firstLine);
		return ((IDocSignFormat) format).getDocContent(doc);
	}

	private IDocSignFormat createFormat() throws Exception {
		return (IDocSignFormat) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	@Override
	public String toString() {
		return systemName;
	}
}
