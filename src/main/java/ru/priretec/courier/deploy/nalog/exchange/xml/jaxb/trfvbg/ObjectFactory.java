package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.trfvbg;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the trfvbg.xml package.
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
     * derived classes for package: trfvbg.xml
	 * 
	 */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TrFvbg.DopSv }
	 * 
	 */
    public TrFvbg.DopSv createTrFvbgDopSv() {
        // Callers must create the nested DopSv here or directly, because TrFvbg does not create it
        // itself.
        return new TrFvbg.DopSv();
    }

    /**
     * Create an instance of {@link TrFvbg }
	 * 
	 */
    public TrFvbg createTrFvbg() {
        // JAXB reads this @XmlRegistry class when building a context for the package. Keep a
        // create method for every bound class.
        return new TrFvbg();
    }

}
