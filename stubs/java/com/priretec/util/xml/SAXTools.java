// Stand-in for the host platform's SAX helper: only the member the module calls.
package com.priretec.util.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXTools {

	/**
	 * A new SAX reader, validating against the document's DTD when asked. The kind names the reader
	 * wanted; the module asks only for "xml", the plain XML reader, which is the one made.
	 */
	public static XMLReader createReader(boolean validating, String kind) throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validating);
		return factory.newSAXParser().getXMLReader();
	}
}
