package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.Trzvlrpok;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for this package. It supplies the Description and ДопСв instances that a
 * JAXBContext creates when unmarshalling.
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
     * Create an instance of {@link Description.OptionalInfo }
     * 
     */
    public Description.OptionalInfo createDescriptionДопСв() {
        return new Description.OptionalInfo();
    }

    /**
     * Create an instance of {@link Description }
     * 
     */
    public Description createDescription() {
        return new Description();
    }

}
