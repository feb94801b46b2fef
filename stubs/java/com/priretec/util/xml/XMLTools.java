// Stand-in for the host platform's XML text helper: only the member the module calls.
package com.priretec.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLTools {

	/** The element's own text: its text and CDATA children joined, without the text of nested elements. */
	public static String getNodeText(Element element) {
		StringBuilder sb = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString();
	}
}
