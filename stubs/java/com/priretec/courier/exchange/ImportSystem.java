// Stand-in for the host platform's import system entry of a module configuration.
package com.priretec.courier.exchange;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocType;

/**
 * One {@code <importSystem systemName=... name=... class=... docTypes=...>} element of the
 * module configuration: the import class, the element its init reads, and the document types
 * (comma-separated system names) from whose documents it may be started.
 */
public class ImportSystem {

	private final Element configNode;

	public ImportSystem(Element configNode) {
		this.configNode = configNode;
	}

	public Element getConfigNode() {
		return configNode;
	}

	public String getSystemName() {
		return configNode.getAttribute("systemName");
	}

	public String getName() {
		return configNode.getAttribute("name");
	}

	public String getClassName() {
		return configNode.getAttribute("class");
	}

	/**
	 * True when every type of the list is one of the system's document types.
	 */
	public boolean isAplicableFor(List<DocType> docTypes) {
		List<String> own = Arrays.asList(configNode.getAttribute("docTypes").trim().split("\\s*,\\s*"));
		for (DocType type : docTypes) {
			if (!own.contains(type.getSystemName()))
				return false;
		}
		return !docTypes.isEmpty();
	}

	/**
	 * A new import of this system, initialised with its element.
	 */
	public IImport createImport() throws Exception {
		IImport imp = (IImport) Class.forName(getClassName()).getDeclaredConstructor().newInstance();
		imp.init(configNode);
		return imp;
	}

	@Override
	public String toString() {
		return getSystemName() + " (" + getName() + ")";
	}
}
