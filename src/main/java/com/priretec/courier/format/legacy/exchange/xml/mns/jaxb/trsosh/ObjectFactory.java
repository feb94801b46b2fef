package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.trsosh;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.trsosh package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * Create an instance of {@link Sosh.DopSv }
	 */
	public Sosh.DopSv createSoshDopSv() {
		// DopSv is a static nested class, so it is built without a Sosh. Its list stays null until
		// getAny() is first called.
		return new Sosh.DopSv();
	}

	/**
	 * Create an instance of {@link Sosh }
	 */
	public Sosh createSosh() {
		return new Sosh();
	}	
}
