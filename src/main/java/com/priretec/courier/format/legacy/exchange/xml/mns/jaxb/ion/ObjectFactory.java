package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion;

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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package.
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ION501.Document.SvOtpr }
     * 
     */
    public ION501.Document.SvOtpr createION501DocumentSvOtpr() {
        // Through @XmlRegistry and these create methods, JAXB learns which types belong to this
        // package when a context is built from the package name. Each method returns a new
        // instance with every field null and every list uncreated, so the caller must fill the
        // required parts before marshalling.
        return new ION501.Document.SvOtpr();
    }

    /**
     * Create an instance of {@link ION501.Document.ZaprInfUsl.PerechNalDekl }
     * 
     */
    public ION501.Document.ZaprInfUsl.PerechNalDekl createION501DocumentZaprInfUslPerechNalDekl() {
        return new ION501.Document.ZaprInfUsl.PerechNalDekl();
    }

    /**
     * Create an instance of {@link ION501.Document.SvNP.NPJUL }
     * 
     */
    public ION501.Document.SvNP.NPJUL createION501DocumentSvNPNPJUL() {
        return new ION501.Document.SvNP.NPJUL();
    }

    /**
     * Create an instance of {@link AdrRFType }
     * 
     */
    public AdrRFType createAdrRFType() {
        // AdrRFType is in this package, and this method is the factory route to it for the АдрРФ
        // element.
        return new AdrRFType();
    }

    /**
     * Create an instance of {@link SvNalog }
     * 
     */
    public SvNalog createSvNalog() {
        // SvNalog is shared by the lists in AktSver and VypOperRas, and this one method serves
        // both.
        return new SvNalog();
    }

    /**
     * Create an instance of {@link ION501.Document }
     * 
     */
    public ION501.Document createION501Document() {
        return new ION501.Document();
    }

    /**
     * Create an instance of {@link ION501.Document.ZaprInfUsl }
     * 
     */
    public ION501.Document.ZaprInfUsl createION501DocumentZaprInfUsl() {
        return new ION501.Document.ZaprInfUsl();
    }

    /**
     * Create an instance of {@link FIOType }
     * 
     */
    public FIOType createFIOType() {
        // FIOType is shared by Podpisant, NPFL and SvOtprFL, and this one method serves all three.
        return new FIOType();
    }

    /**
     * Create an instance of {@link ION501.Document.SvOtpr.SvOtprJUL }
     * 
     */
    public ION501.Document.SvOtpr.SvOtprJUL createION501DocumentSvOtprSvOtprJUL() {
        return new ION501.Document.SvOtpr.SvOtprJUL();
    }

    /**
     * Create an instance of {@link ION501.Document.ZaprInfUsl.SprRasByudzh }
     * 
     */
    public ION501.Document.ZaprInfUsl.SprRasByudzh createION501DocumentZaprInfUslSprRasByudzh() {
        return new ION501.Document.ZaprInfUsl.SprRasByudzh();
    }

    /**
     * Create an instance of {@link ION501.Document.SvNP.NPFL }
     * 
     */
    public ION501.Document.SvNP.NPFL createION501DocumentSvNPNPFL() {
        return new ION501.Document.SvNP.NPFL();
    }

    /**
     * Create an instance of {@link ION501 }
     * 
     */
    public ION501 createION501() {
        // ION501 is the only root type, so building a whole file starts here.
        return new ION501();
    }

    /**
     * Create an instance of {@link ION501.Document.Podpisant }
     * 
     */
    public ION501.Document.Podpisant createION501DocumentPodpisant() {
        return new ION501.Document.Podpisant();
    }

    /**
     * Create an instance of {@link ION501.Document.ZaprInfUsl.VypOperRas }
     * 
     */
    public ION501.Document.ZaprInfUsl.VypOperRas createION501DocumentZaprInfUslVypOperRas() {
        return new ION501.Document.ZaprInfUsl.VypOperRas();
    }

    /**
     * Create an instance of {@link ION501.Document.ZaprInfUsl.AktSver }
     * 
     */
    public ION501.Document.ZaprInfUsl.AktSver createION501DocumentZaprInfUslAktSver() {
        return new ION501.Document.ZaprInfUsl.AktSver();
    }

    /**
     * Create an instance of {@link ION501.Document.SvOtpr.SvOtprFL }
     * 
     */
    public ION501.Document.SvOtpr.SvOtprFL createION501DocumentSvOtprSvOtprFL() {
        return new ION501.Document.SvOtpr.SvOtprFL();
    }

    /**
     * Create an instance of {@link ION501.Document.SvNP }
     * 
     */
    public ION501.Document.SvNP createION501DocumentSvNP() {
        return new ION501.Document.SvNP();
    }

}
