package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in this package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes.
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SvJul }
     * 
     */
    public SvJul createSvJul() {
        // Each create method only calls the public no-arg constructor, so direct construction
        // gives the same result. Because the class carries XmlRegistry, JAXBContext.newInstance on
        // this package name finds it here to learn the bound types.
        return new SvJul();
    }

    /**
     * Create an instance of {@link FIOType }
     * 
     */
    public FIOType createFIOType() {
        return new FIOType();
    }

    /**
     * Create an instance of {@link InfSoob.Document.СвОтпр }
     * 
     */
    public InfSoob.Document.СвОтпр createInfSoobDocumentСвОтпр() {
        // Nested types are reached through their outer class, and the method name joins that path.
        // The Cyrillic class name СвОтпр is kept as it stands.
        return new InfSoob.Document.СвОтпр();
    }

    /**
     * Create an instance of {@link InfSoob.Document.Popisant }
     * 
     */
    public InfSoob.Document.Popisant createInfSoobDocumentPopisant() {
        return new InfSoob.Document.Popisant();
    }

    /**
     * Create an instance of {@link InfSoob.Document.SvPoluch }
     * 
     */
    public InfSoob.Document.SvPoluch createInfSoobDocumentSvPoluch() {
        return new InfSoob.Document.SvPoluch();
    }

    /**
     * Create an instance of {@link InfSoob.Document.SvNP }
     * 
     */
    public InfSoob.Document.SvNP createInfSoobDocumentSvNP() {
        return new InfSoob.Document.SvNP();
    }

    /**
     * Create an instance of {@link SvFL }
     * 
     */
    public SvFL createSvFL() {
        return new SvFL();
    }

    /**
     * Create an instance of {@link InfSoob }
     * 
     */
    public InfSoob createInfSoob() {
        // InfSoob is the only type here with XmlRootElement. It is therefore the one that marshals
        // on its own as the Файл root, without a JAXBElement wrapper.
        return new InfSoob();
    }

    /**
     * Create an instance of {@link InfSoob.Document }
     * 
     */
    public InfSoob.Document createInfSoobDocument() {
        return new InfSoob.Document();
    }

    /**
     * Create an instance of {@link InfSoob.Document.InfSoobDok }
     * 
     */
    public InfSoob.Document.InfSoobDok createInfSoobDocumentInfSoobDok() {
        return new InfSoob.Document.InfSoobDok();
    }

}
