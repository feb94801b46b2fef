package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502;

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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link KvOn.Document.SvAdr.FL }
     * 
     */
    public KvOn.Document.SvAdr.FL createKvOnDocumentSvAdrFL() {
        // Each method only calls the no-argument constructor, so returned objects have every field
        // null. Registration happens through @XmlRegistry when a JAXBContext is built from this
        // package name.
        return new KvOn.Document.SvAdr.FL();
    }

    /**
     * Create an instance of {@link KvOn.Document.NOProm }
     * 
     */
    public KvOn.Document.NOProm createKvOnDocumentNOProm() {
        return new KvOn.Document.NOProm();
    }

    /**
     * Create an instance of {@link KvOn.Document.SvKvit }
     * 
     */
    public KvOn.Document.SvKvit createKvOnDocumentSvKvit() {
        return new KvOn.Document.SvKvit();
    }

    /**
     * Create an instance of {@link OtprPol.OtprFL }
     * 
     */
    public OtprPol.OtprFL createOtprPolOtprFL() {
        // Nested types of OtprPol are created here as well, so the context can resolve them
        // without OtprPol declaring them elsewhere.
        return new OtprPol.OtprFL();
    }

    /**
     * Create an instance of {@link KvOn.Document }
     * 
     */
    public KvOn.Document createKvOnDocument() {
        return new KvOn.Document();
    }

    /**
     * Create an instance of {@link OtprPol.OtprNO }
     * 
     */
    public OtprPol.OtprNO createOtprPolOtprNO() {
        return new OtprPol.OtprNO();
    }

    /**
     * Create an instance of {@link OtprPol.OtprJUL }
     * 
     */
    public OtprPol.OtprJUL createOtprPolOtprJUL() {
        return new OtprPol.OtprJUL();
    }

    /**
     * Create an instance of {@link FIOType }
     * 
     */
    public FIOType createFIOType() {
        return new FIOType();
    }

    /**
     * Create an instance of {@link KvOn }
     * 
     */
    public KvOn createKvOn() {
        // There are no JAXBElement factories here, so the root name Файл comes only from KvOn's
        // @XmlRootElement.
        return new KvOn();
    }

    /**
     * Create an instance of {@link KvOn.Document.SvAdr.Jul }
     * 
     */
    public KvOn.Document.SvAdr.Jul createKvOnDocumentSvAdrJul() {
        return new KvOn.Document.SvAdr.Jul();
    }

    /**
     * Create an instance of {@link OtprPol }
     * 
     */
    public OtprPol createOtprPol() {
        return new OtprPol();
    }

    /**
     * Create an instance of {@link KvOn.Document.SvAdr }
     * 
     */
    public KvOn.Document.SvAdr createKvOnDocumentSvAdr() {
        return new KvOn.Document.SvAdr();
    }

}
