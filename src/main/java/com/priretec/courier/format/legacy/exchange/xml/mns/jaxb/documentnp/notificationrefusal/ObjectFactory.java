/*
 * JAXB registry for the notification-refusal package. Each method takes no arguments and returns a
 * new instance of one bound class, either a type nested under UoOn or FIOType. A JAXBContext built
 * on this package finds its classes through the registry. Callers fill the returned objects with
 * setters before marshalling. The methods share no state and need no call order.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Holds no fields, so one instance can serve any number of calls.
     */
    public ObjectFactory() {
    }

    /**
     * Each method name joins the nested class path without dots. A new nested class in UoOn needs
     * a matching create method here to be listed in the registry.
     */
    public UoOn.Document.SvPolDok.PolJul createUoOnDocumentSvPolDokPolJul() {
        return new UoOn.Document.SvPolDok.PolJul();
    }

    public UoOn.Document.SvAdr.Jul createUoOnDocumentSvAdrJul() {
        return new UoOn.Document.SvAdr.Jul();
    }

    public UoOn.Document createUoOnDocument() {
        return new UoOn.Document();
    }

    public UoOn.Document.SvedUvedOtkaz.VyjavlNarFail createUoOnDocumentSvedUvedOtkazVyjavlNarFail() {
        return new UoOn.Document.SvedUvedOtkaz.VyjavlNarFail();
    }

    public UoOn.Document.SvPolDok.PolFL createUoOnDocumentSvPolDokPolFL() {
        return new UoOn.Document.SvPolDok.PolFL();
    }

    public UoOn.Document.SvAdr.FL createUoOnDocumentSvAdrFL() {
        return new UoOn.Document.SvAdr.FL();
    }

    public UoOn.Document.SvOtprDok.OtprJul createUoOnDocumentSvOtprDokOtprJul() {
        return new UoOn.Document.SvOtprDok.OtprJul();
    }

    public UoOn.Document.SvPolDok.PolNO createUoOnDocumentSvPolDokPolNO() {
        return new UoOn.Document.SvPolDok.PolNO();
    }

    public UoOn.Document.SvOtprDok.OtprFL createUoOnDocumentSvOtprDokOtprFL() {
        return new UoOn.Document.SvOtprDok.OtprFL();
    }

    /**
     * Root type of the package; every other UoOn factory returns a class nested inside it.
     */
    public UoOn createUoOn() {
        return new UoOn();
    }

    public UoOn.Document.SvedUvedOtkaz.ObshSvUved createUoOnDocumentSvedUvedOtkazObshSvUved() {
        return new UoOn.Document.SvedUvedOtkaz.ObshSvUved();
    }

    public UoOn.Document.SvPolDok createUoOnDocumentSvPolDok() {
        return new UoOn.Document.SvPolDok();
    }

    public UoOn.Document.NoProm createUoOnDocumentNoProm() {
        return new UoOn.Document.NoProm();
    }

    public UoOn.Document.SvedUvedOtkaz createUoOnDocumentSvedUvedOtkaz() {
        return new UoOn.Document.SvedUvedOtkaz();
    }

    /**
     * FIOType is a top-level class of this package, so its method name carries no UoOn prefix.
     */
    public FIOType createFIOType() {
        return new FIOType();
    }

    public UoOn.Document.SvAdr createUoOnDocumentSvAdr() {
        return new UoOn.Document.SvAdr();
    }

    public UoOn.Document.SvedUvedOtkaz.PerechDyjavNar createUoOnDocumentSvedUvedOtkazPerechDyjavNar() {
        return new UoOn.Document.SvedUvedOtkaz.PerechDyjavNar();
    }

    public UoOn.Document.SvOtprDok.OtprNo createUoOnDocumentSvOtprDokOtprNo() {
        return new UoOn.Document.SvOtprDok.OtprNo();
    }

    public UoOn.Document.SvOtprDok createUoOnDocumentSvOtprDok() {
        return new UoOn.Document.SvOtprDok();
    }

    /**
     * Deepest class in the registry, three levels below UoOn.Document.
     */
    public UoOn.Document.SvedUvedOtkaz.VyjavlNarFail.PerechVyjavNar createUoOnDocumentSvedUvedOtkazVyjavlNarFailPerechVyjavNar() {
        return new UoOn.Document.SvedUvedOtkaz.VyjavlNarFail.PerechVyjavNar();
    }
}
