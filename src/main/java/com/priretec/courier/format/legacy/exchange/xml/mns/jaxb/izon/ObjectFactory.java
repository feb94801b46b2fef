package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * <p> This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon package.
 * 
 * <p>An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing
 * the binding of schema type definitions, element declarations and model
 * groups.  Factory methods for each of these are provided in this class.
 *  
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * JAXB uses this registry to find the package's classes when a context is built from the
	 * package name. Each method returns an empty instance with every field null, so required
	 * values must be set before marshalling.
	 */
	public SvUchObm.Fl createSvUchObmFl() {
		return new SvUchObm.Fl();
	}

	public IzOn.Document.SvIzveschG.SvPolFajl createIzOnDocumentSvIzveschGSvPolFajl() {
		return new IzOn.Document.SvIzveschG.SvPolFajl();
	}

	public SvUchObm.SpecOperat createSvUchObmSpecOperat() {
		return new SvUchObm.SpecOperat();
	}

	public FIOType createFIOType() {
		return new FIOType();
	}

	public IzOn createIzOn() {
		return new IzOn();
	}

	public IzOn.Document.SvIzveschG createIzOnDocumentSvIzveschG() {
		return new IzOn.Document.SvIzveschG();
	}

	public IzOn.Document createIzOnDocument() {
		return new IzOn.Document();
	}

	public SvUchObm createSvUchObm() {
		return new SvUchObm();
	}

	public SvUchObm.Jul createSvUchObmJul() {
		return new SvUchObm.Jul();
	}

}
