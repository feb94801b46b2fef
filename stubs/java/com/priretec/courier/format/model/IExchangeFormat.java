// Stand-in for the host platform's exchange format: a file format with its reader and producer.
package com.priretec.courier.format.model;

public interface IExchangeFormat {

	IDocFileFormat getFileFormat();

	IFileReader getReader();

	IFileProducer getProducer();
}
