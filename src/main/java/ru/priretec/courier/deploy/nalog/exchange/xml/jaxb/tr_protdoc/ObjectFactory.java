package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.tr_protdoc;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the tr_protdoc.xml package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema
     * derived classes for package: tr_protdoc.xml
	 * 
	 */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Prot }
	 * 
	 */
    public Prot createProt() {
        // JAXB reads this @XmlRegistry class when a context is built for the package. Each bound
        // class needs a create method here.
        return new Prot();
    }

    /**
     * Create an instance of {@link Prot.DopSv }
	 * 
	 */
    public Prot.DopSv createProtDopSv() {
        // Prot never creates DopSv itself, so callers must create one here or directly and set it.
        return new Prot.DopSv();
    }

}
