/*
 * Bundles one MNSFileFormat190R with a reader and a producer that both share that same format
 * instance, and hands the three out through the IExchangeFormat getters.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.format.model.IFileReader;

public class MNSExchangeFormat190R implements IExchangeFormat {

     private IDocFileFormat format;

     private IFileReader reader;

     private IFileProducer producer;

     public MNSExchangeFormat190R() {

         // The format is built first because the reader and the producer take it in their
         // constructors.
         format = new MNSFileFormat190R();
         reader = new MNSStdFileReader190R(format);
         producer = new MNSFileProducer190R(format, new MNSAttachFileName190R());
    }


    @Override
    public IDocFileFormat getFileFormat() {
        return format;
    }

    @Override
    public IFileReader getReader() {
        return reader;
    }

    @Override
    public IFileProducer getProducer() {
        return producer;
    }
}
