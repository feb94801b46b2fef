// Stand-in for the host platform's import system interface: only the members the module calls.
package com.priretec.courier.exchange;

import org.w3c.dom.Element;

import com.priretec.ui.waitpls.IProgressIndicator;

/**
 * An import system: the host creates it by the class name of its element in the module
 * configuration, calls init with that element, then importDoc.
 */
public interface IImport {

	void init(Element xnode) throws Exception;

	/**
	 * Imports what the user chooses; returns the number of documents imported.
	 */
	int importDoc(IProgressIndicator pi) throws Exception;
}
