/*
 * A 190R format variant whose two hooks do nothing: it gives no output file for a document and
 * creates no answer document for an incoming packet.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatDummy extends MNSFileFormatMain190R {
    @Override
    public File createFileName(File sourceFile, Doc doc, MNSDocumentProperty prop) throws Exception {
        return null;
    }

    @Override
    public void createAnswerDoc(ZipFile zipInput, OpisPacket opis, Doc doc, List<Doc> jeDocuments, MNSPacketIn mnsPacketIn, MNSDocumentProperty mnsDocumentProperty) throws Exception {}
}
