package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface 
 * generated in the ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover package. 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Dover.Document.Udostov.SvOrgan }
     * 
     */
    public Dover.Document.Udostov.SvOrgan createDoverDocumentUdostovSvOrgan() {
        // Every method here returns a new, empty instance with all fields null. Required values
        // must be set before marshalling. The public no-argument constructors are what JAXB also
        // uses during unmarshalling.
        return new Dover.Document.Udostov.SvOrgan();
    }

    /**
     * Create an instance of {@link Dover.Document.SvDover }
     * 
     */
    public Dover.Document.SvDover createDoverDocumentSvDover() {
        return new Dover.Document.SvDover();
    }

    /**
     * Create an instance of {@link Dover.Document.Udostov }
     * 
     */
    public Dover.Document.Udostov createDoverDocumentUdostov() {
        return new Dover.Document.Udostov();
    }

    /**
     * Create an instance of {@link SvFizLitso }
     * 
     */
    public SvFizLitso createSvFizLitso() {
        // СвФизЛицо is a shared named type, used for НПФЛ, ФЛ and СведФизЛ. One instance shape
        // serves all of them.
        return new SvFizLitso();
    }

    /**
     * Create an instance of {@link Dover.Document }
     * 
     */
    public Dover.Document createDoverDocument() {
        return new Dover.Document();
    }

    /**
     * Create an instance of {@link AdrRFType }
     * 
     */
    public AdrRFType createAdrRFType() {
        return new AdrRFType();
    }

    /**
     * Create an instance of {@link Dover.Document.SvUpPred }
     * 
     */
    public Dover.Document.SvUpPred createDoverDocumentSvUpPred() {
        return new Dover.Document.SvUpPred();
    }

    /**
     * Create an instance of {@link Dover.Document.SvUpPred.SvPred }
     * 
     */
    public Dover.Document.SvUpPred.SvPred createDoverDocumentSvUpPredSvPred() {
        return new Dover.Document.SvUpPred.SvPred();
    }

    /**
     * Create an instance of {@link Dover.Document.Udostov.SvFizLitz }
     * 
     */
    public Dover.Document.Udostov.SvFizLitz createDoverDocumentUdostovSvFizLitz() {
        return new Dover.Document.Udostov.SvFizLitz();
    }

    /**
     * Create an instance of {@link SvPoln }
     * 
     */
    public SvPoln createSvPoln() {
        // SvPoln entries are attached through getPolnDov() on SvUpPred, since that list has no
        // setter.
        return new SvPoln();
    }

    /**
     * Create an instance of {@link Dover.Document.SvUpPred.SvPred.SvOrg }
     * 
     */
    public Dover.Document.SvUpPred.SvPred.SvOrg createDoverDocumentSvUpPredSvPredSvOrg() {
        return new Dover.Document.SvUpPred.SvPred.SvOrg();
    }

    /**
     * Create an instance of {@link FIOType }
     * 
     */
    public FIOType createFIOType() {
        return new FIOType();
    }

    /**
     * Create an instance of {@link Dover.Document.UchSvDov }
     * 
     */
    public Dover.Document.UchSvDov createDoverDocumentUchSvDov() {
        return new Dover.Document.UchSvDov();
    }

    /**
     * Create an instance of {@link SvJurLitso.SvRukOrg }
     * 
     */
    public SvJurLitso.SvRukOrg createSvJurLitsoSvRukOrg() {
        // SvRukOrg is nested in SvJurLitso, whose СвРукОрг element is required by the schema.
        return new SvJurLitso.SvRukOrg();
    }

    /**
     * Create an instance of {@link Dover }
     * 
     */
    public Dover createDover() {
        // Dover is the only class with @XmlRootElement, and this factory declares no element
        // methods. Only a Dover can be marshalled directly; any other type needs wrapping in a
        // JAXBElement first.
        return new Dover();
    }

    /**
     * Create an instance of {@link Dover.Document.SvPredst }
     * 
     */
    public Dover.Document.SvPredst createDoverDocumentSvPredst() {
        return new Dover.Document.SvPredst();
    }

    /**
     * Create an instance of {@link SvPoln.OrgFL }
     * 
     */
    public SvPoln.OrgFL createSvPolnOrgFL() {
        return new SvPoln.OrgFL();
    }

    /**
     * Create an instance of {@link Dover.Document.SvDover.SvJULFL }
     * 
     */
    public Dover.Document.SvDover.SvJULFL createDoverDocumentSvDoverSvJULFL() {
        return new Dover.Document.SvDover.SvJULFL();
    }

    /**
     * Create an instance of {@link SvJurLitso }
     * 
     */
    public SvJurLitso createSvJurLitso() {
        // СвЮрЛицо is a shared named type, used for both НПЮЛ and ЮЛ.
        return new SvJurLitso();
    }

    /**
     * Create an instance of {@link UdLichnFLType }
     * 
     */
    public UdLichnFLType createUdLichnFLType() {
        return new UdLichnFLType();
    }

    /**
     * Create an instance of {@link SvPoln.OrgFL.Org }
     * 
     */
    public SvPoln.OrgFL.Org createSvPolnOrgFLOrg() {
        return new SvPoln.OrgFL.Org();
    }

}
