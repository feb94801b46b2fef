/*
 * Exception a SAX handler can throw to stop reading early. `MNSXMLReader.runParse` catches it and
 * reports the parse as successful.
 */
package com.priretec.courier.exchange.parser;

import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public class CancelReadSAXException extends SAXException {
    public CancelReadSAXException(Exception ex){
        super(ex);
    }

    public CancelReadSAXException(String message){
        super(message);
    }

    public CancelReadSAXException(String message, Exception ex){
        super(message,ex);
    }
}
