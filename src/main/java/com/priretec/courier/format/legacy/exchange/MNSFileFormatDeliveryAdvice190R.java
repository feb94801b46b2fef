/*
 * Keeps all inherited 190R handling except createAnswerDoc, which is overridden with an empty
 * body. Receiving a packet handled by this format therefore creates, saves and links no answer
 * document at all.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Отключаем создание ответного сообщения для основного документа.
 * </pre>
 *
 */
public class MNSFileFormatDeliveryAdvice190R extends MNSFileFormatMain190R {
    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
        //NOP
    }
}
