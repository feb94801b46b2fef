/*
 * Keeps all behaviour inherited from MNSFileFormatMain190R except createAnswerDoc, which it
 * replaces with an empty body.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatNoticeRefuseIONAuxiliary190R  extends MNSFileFormatMain190R {
	
    /**
     * All six arguments are ignored, including the open zip file, which is neither read nor closed
     * here.
     */
    @Override
    public void createAnswerDoc(ZipFile zipFile, OpisPacket opis, Doc doc,
            List<Doc> jeDocs, MNSPacketIn packetIn, MNSDocumentProperty docProp)
            throws Exception {
        //ION auxiliary document does not create answer doc
        return;
    }	
	
}
