/*
 * @XmlRegistry factory that JAXB finds when a context is built from this package name. Each
 * no-argument create method returns a fresh instance, nested OtvNO501 classes included, and never
 * reuses an object. The method name joins the outer class names with the class name, for example
 * createOtvNO501DocumentPismoOtvPril.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.otvno;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public SvJuL createSvJuL() {
        return new SvJuL();
    }

    public OtvNO501.Document.Podpisant createOtvNO501DocumentPodpisant() {
        return new OtvNO501.Document.Podpisant();
    }

    public FIOType createFIOType() {
        return new FIOType();
    }

    public SvFL createSvFL() {
        return new SvFL();
    }

    public OtvNO501 createOtvNO501() {
        return new OtvNO501();
    }

    public AdrRFType createAdrRFType() {
        return new AdrRFType();
    }

    /**
     * The Pril built here starts with a null attachment list, which is created on the first
     * getNaimPril call.
     */
    public OtvNO501.Document.PismoOtv.Pril createOtvNO501DocumentPismoOtvPril() {
        return new OtvNO501.Document.PismoOtv.Pril();
    }

    public OtvNO501.Document createOtvNO501Document() {
        return new OtvNO501.Document();
    }

    public OtvNO501.Document.SvOtpr createOtvNO501DocumentSvOtpr() {
        return new OtvNO501.Document.SvOtpr();
    }

    public OtvNO501.Document.PismoOtv createOtvNO501DocumentPismoOtv() {
        return new OtvNO501.Document.PismoOtv();
    }

    public OtvNO501.Document.SvNP createOtvNO501DocumentSvNP() {
        return new OtvNO501.Document.SvNP();
    }

}
