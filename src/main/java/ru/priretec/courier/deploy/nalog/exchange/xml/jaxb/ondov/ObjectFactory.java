package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov package.
 * <p>An ObjectFactory allows you to programmatically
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

    public ObjectFactory() {
    }

    public Dover.Document.Udostov.SvFizLitz createDoverDocumentUdostovSvFizLitz() {
        return new Dover.Document.Udostov.SvFizLitz();
    }

    public Dover.Document.SvPredst createDoverDocumentSvPredst() {
        return new Dover.Document.SvPredst();
    }

    public Dover.Document.SvDover.SvJULFL createDoverDocumentSvDoverSvJULFL() {
        return new Dover.Document.SvDover.SvJULFL();
    }

    public Dover.Document.SvUpPred.SvPred createDoverDocumentSvUpPredSvPred() {
        return new Dover.Document.SvUpPred.SvPred();
    }

    public SvJurLitso.SvRukOrg createSvJurLitsoSvRukOrg() {
        return new SvJurLitso.SvRukOrg();
    }

    public FIOType createFIOType() {
        return new FIOType();
    }

    /**
     * Dover is the root element "Файл". The other types are normally reached through its nested
     * fields.
     */
    public Dover createDover() {
        return new Dover();
    }

    public Dover.Document.SvUpPred.SvPred.SvOrg createDoverDocumentSvUpPredSvPredSvOrg() {
        return new Dover.Document.SvUpPred.SvPred.SvOrg();
    }

    public Dover.Document.SvUpPred createDoverDocumentSvUpPred() {
        return new Dover.Document.SvUpPred();
    }

    public Dover.Document.Udostov createDoverDocumentUdostov() {
        return new Dover.Document.Udostov();
    }

    public AdrRFType createAdrRFType() {
        return new AdrRFType();
    }

    public SvJurLitso createSvJurLitso() {
        return new SvJurLitso();
    }

    public Dover.Document.SvDover createDoverDocumentSvDover() {
        return new Dover.Document.SvDover();
    }

    public Dover.Document.UchSvDov createDoverDocumentUchSvDov() {
        return new Dover.Document.UchSvDov();
    }

    public SvFizLitso createSvFizLitso() {
        return new SvFizLitso();
    }

    public UdLichnFLType createUdLichnFLType() {
        return new UdLichnFLType();
    }

    public Dover.Document.Udostov.SvOrgan createDoverDocumentUdostovSvOrgan() {
        return new Dover.Document.Udostov.SvOrgan();
    }

    public Dover.Document createDoverDocument() {
        return new Dover.Document();
    }

}
