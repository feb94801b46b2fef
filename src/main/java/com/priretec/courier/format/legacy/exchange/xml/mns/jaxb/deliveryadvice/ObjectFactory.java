package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.deliveryadvice;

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
     * Create an instance of {@link SvedUchObm }
     * 
     */
    public SvedUchObm createSvedUchObm() {
        // Every factory method here only calls the no-argument constructor. All fields start null,
        // and list getters create their lists on first use. Passing this package name to
        // JAXBContext.newInstance finds this class through @XmlRegistry, which registers every
        // class it returns.
        return new SvedUchObm();
    }

    /**
     * Create an instance of {@link SvedUchObm.Organization }
     * 
     */
    public SvedUchObm.Organization createSvedUchObmOrganization() {
        return new SvedUchObm.Organization();
    }

    /**
     * Create an instance of {@link File.Document.SvIzveshP.SvedPoluchFile }
     * 
     */
    public File.Document.SvIzveshP.SvedPoluchFile createFileDocumentSvIzveshPSvedPoluchFile() {
        return new File.Document.SvIzveshP.SvedPoluchFile();
    }

    /**
     * Create an instance of {@link SvedUchObm.SpecOperator }
     * 
     */
    public SvedUchObm.SpecOperator createSvedUchObmSpecOperator() {
        return new SvedUchObm.SpecOperator();
    }

    /**
     * Create an instance of {@link File.Document.SvIzveshP }
     * 
     */
    public File.Document.SvIzveshP createFileDocumentSvIzveshP() {
        return new File.Document.SvIzveshP();
    }

    /**
     * Create an instance of {@link File.Document }
     * 
     */
    public File.Document createFileDocument() {
        return new File.Document();
    }

    /**
     * Create an instance of {@link SvedUchObm.PhysPerson }
     * 
     */
    public SvedUchObm.PhysPerson createSvedUchObmPhysPerson() {
        return new SvedUchObm.PhysPerson();
    }

    /**
     * Create an instance of {@link TypeFIO }
     * 
     */
    public TypeFIO createTypeFIO() {
        return new TypeFIO();
    }

    /**
     * Create an instance of {@link File }
     * 
     */
    public File createFile() {
        // This registry has no JAXBElement factories. A root element can therefore come only from
        // a class's own @XmlRootElement, such as File's Файл.
        return new File();
    }

}
