// Stand-in for the host platform's XML binding helper (over JAXB): only the members the module calls.
package com.priretec.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class XMLPersistence {

	/** Reads the object of the JAXB root class from the XML file named. */
	public static <T> T load(Class<T> cls, String fileName) throws JAXBException {
		return cls.cast(JAXBContext.newInstance(cls).createUnmarshaller().unmarshal(new File(fileName)));
	}

	/** Reads the object of the JAXB root class from the stream; the stream is left open. */
	public static <T> T load(Class<T> cls, InputStream in) throws JAXBException {
		return cls.cast(JAXBContext.newInstance(cls).createUnmarshaller().unmarshal(in));
	}

	/** Writes the JAXB root object to the file named, as indented XML in the encoding given (e.g. "windows-1251"). */
	public static void save(Object jaxbObject, String fileName, String encoding) throws JAXBException, IOException {
		Marshaller marshaller = JAXBContext.newInstance(jaxbObject.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		try (OutputStream out = new FileOutputStream(fileName)) {
			marshaller.marshal(jaxbObject, out);
		}
	}
}
