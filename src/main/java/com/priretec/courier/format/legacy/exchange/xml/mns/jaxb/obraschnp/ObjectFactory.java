package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * <p> This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp package.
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
     * JAXB reads this registry when a context is built from this package name. Each method returns
     * a fresh, empty instance with nothing pre-filled, so required values must be set before
     * marshalling. The methods are independent of one another, so their order here has no meaning.
     */
    public ObrNP501.Document.SvOtpr createObrNP501DocumentSvOtpr() {
        return new ObrNP501.Document.SvOtpr();
    }

    public ObrNP501.Document.ObraschInf.Pril createObrNP501DocumentObraschInfPril() {
        return new ObrNP501.Document.ObraschInf.Pril();
    }

    public ObrNP501.Document.SvNP.NPFL createObrNP501DocumentSvNPNPFL() {
        return new ObrNP501.Document.SvNP.NPFL();
    }

    /**
     * This creates the obraschnp FIOType, not the izon class of the same simple name, so imports
     * must name the right package.
     */
    public FIOType createFIOType() {
        return new FIOType();
    }

    public ObrNP501.Document.SvOtpr.SvOtprJUL createObrNP501DocumentSvOtprSvOtprJUL() {
        return new ObrNP501.Document.SvOtpr.SvOtprJUL();
    }

    public ObrNP501 createObrNP501() {
        return new ObrNP501();
    }

    public AdrRFType createAdrRFType() {
        return new AdrRFType();
    }

    public ObrNP501.Document.SvOtpr.SvOtprFL createObrNP501DocumentSvOtprSvOtprFL() {
        return new ObrNP501.Document.SvOtpr.SvOtprFL();
    }

    public ObrNP501.Document.SvNP.NPJUL createObrNP501DocumentSvNPNPJUL() {
        return new ObrNP501.Document.SvNP.NPJUL();
    }

    public ObrNP501.Document.SvNP createObrNP501DocumentSvNP() {
        return new ObrNP501.Document.SvNP();
    }

    public ObrNP501.Document.Podpisant createObrNP501DocumentPodpisant() {
        return new ObrNP501.Document.Podpisant();
    }

    public ObrNP501.Document.ObraschInf createObrNP501DocumentObraschInf() {
        return new ObrNP501.Document.ObraschInf();
    }

    public ObrNP501.Document createObrNP501Document() {
        return new ObrNP501.Document();
    }

}
