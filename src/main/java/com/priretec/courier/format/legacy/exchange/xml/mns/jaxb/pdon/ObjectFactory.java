package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.pdon;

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
     * Create an instance of {@link PdOn }
     * 
     */
    public PdOn createPdOn() {
        // This registry is how a JAXBContext built from the package name finds the classes here,
        // including PdOn as the class bound to the root element Файл. Every method returns a
        // fresh, empty instance: lists start null and are created by their getters, and no
        // required attribute is filled in.
        return new PdOn();
    }

    /**
     * Create an instance of {@link OtprPol }
     * 
     */
    public OtprPol createOtprPol() {
        return new OtprPol();
    }

    /**
     * Create an instance of {@link PdOn.Document }
     * 
     */
    public PdOn.Document createPdOnDocument() {
        return new PdOn.Document();
    }

    /**
     * Create an instance of {@link OtprPol.OtprJul }
     * 
     */
    public OtprPol.OtprJul createOtprPolOtprJul() {
        return new OtprPol.OtprJul();
    }

    /**
     * Create an instance of {@link OtprPol.OtprNo }
     * 
     */
    public OtprPol.OtprNo createOtprPolOtprNo() {
        return new OtprPol.OtprNo();
    }

    /**
     * Create an instance of {@link PdOn.Document.OrgPodtv.No }
     * 
     */
    public PdOn.Document.OrgPodtv.No createPdOnDocumentOrgPodtvNo() {
        // The method name follows the nesting path. A class of the same shape exists as
        // OtprPol.OtprNo, and the two are not interchangeable.
        return new PdOn.Document.OrgPodtv.No();
    }

    /**
     * Create an instance of {@link PdOn.Document.OrgPodtv.SpecOperat }
     * 
     */
    public PdOn.Document.OrgPodtv.SpecOperat createPdOnDocumentOrgPodtvSpecOperat() {
        return new PdOn.Document.OrgPodtv.SpecOperat();
    }

    /**
     * Create an instance of {@link PdOn.Document.SvedPodtv.SvOtprFajl }
     * 
     */
    public PdOn.Document.SvedPodtv.SvOtprFajl createPdOnDocumentSvedPodtvSvOtprFajl() {
        return new PdOn.Document.SvedPodtv.SvOtprFajl();
    }

    /**
     * Create an instance of {@link FIOType }
     * 
     */
    public FIOType createFIOType() {
        return new FIOType();
    }

    /**
     * Create an instance of {@link OtprPol.OtprFl }
     * 
     */
    public OtprPol.OtprFl createOtprPolOtprFl() {
        return new OtprPol.OtprFl();
    }

    /**
     * Create an instance of {@link PdOn.Document.OrgPodtv }
     * 
     */
    public PdOn.Document.OrgPodtv createPdOnDocumentOrgPodtv() {
        return new PdOn.Document.OrgPodtv();
    }

    /**
     * Create an instance of {@link PdOn.Document.SvedPodtv }
     * 
     */
    public PdOn.Document.SvedPodtv createPdOnDocumentSvedPodtv() {
        return new PdOn.Document.SvedPodtv();
    }

}
