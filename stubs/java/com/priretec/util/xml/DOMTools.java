// Stand-in for the host platform's DOM helpers: only the members the module calls.
package com.priretec.util.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DOMTools {

	/** Parses the XML file into a DOM document, validating it against its DTD when asked. */
	public static Document createDocument(boolean validating, File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		return factory.newDocumentBuilder().parse(file);
	}

	/** Writes the document to the stream as XML in the encoding given (e.g. "Windows-1251"); the stream is left open. */
	public static void save(Document document, OutputStream out, String encoding) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.transform(new DOMSource(document), new StreamResult(out));
	}
}
