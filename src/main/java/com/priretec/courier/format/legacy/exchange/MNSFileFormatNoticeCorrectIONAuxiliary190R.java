/*
 * Uses the main 190R packet format, but createAnswerDoc is overridden with an empty body, so this
 * step does nothing for this format.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatNoticeCorrectIONAuxiliary190R extends MNSFileFormatMain190R {

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc,
            List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop)
            throws Exception {
    }
}
