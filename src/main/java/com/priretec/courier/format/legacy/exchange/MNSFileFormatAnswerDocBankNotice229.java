/*
 * Bank-notice answer format built on MNSFileFormatApplicationBase190R, in which packet building
 * and answer-document creation are empty. setMainDocState copies the receipt date and time from
 * each DeliveryAdvice attachment into the linked documents. It then sets the checked state only on
 * linked documents of type MNS_BANK_NOTICE.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DeliveryAdvice;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.xml.XMLPersistence;

import java.io.FileInputStream;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatAnswerDocBankNotice229 extends MNSFileFormatApplicationBase190R {

    /**
     * Leaves the outgoing packet unchanged.
     */
    protected void addDocs2Packet(Doc doc, MNSPacketOut packet) throws Exception {
    }

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc ansewerDoc,
                                List<Doc> hostDocs, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
    }

    @Override
    public void setMainDocState(Doc packetDoc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        // Returns early when no main-document state is configured (null or zero) or docList is
        // empty, so no attachment file is read.
        if (prop.getMainDocState() == null || prop.getMainDocState().intValue() == 0) {
            return;
        }
        if (docList.size() < 1) return;
        // Each attachment whose base type is not MNSNotSign is parsed. With two such attachments,
        // the second one's date overwrites the first in every linked document.
        for (DocAttach itDocAttach : packetDoc.getContent().getAttachList()) {
            // Только электронные уведомления
            if (itDocAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
                continue;
            }
            DeliveryAdvice deliveryAdvice;
            try (FileInputStream attachIn = new FileInputStream(MNSUtils.getAttachDataFile(itDocAttach))) {
                deliveryAdvice = (DeliveryAdvice) XMLPersistence.load(DeliveryAdvice.class, attachIn);
            }
            String receivDate = deliveryAdvice.getDocument().getSved().getDateIn() + " " +
                    deliveryAdvice.getDocument().getSved().getTimeIn();
            Org currentOrg = Session.getSession().getCurrentOrg();
            for (Doc linkDoc : docList) {
                // A linked document is kept only if it is not the packet itself, its type can be
                // sent and it belongs to the session's current organisation.
                if (isSameDocument(packetDoc, linkDoc) || !linkDoc.getType().canBeSended() || !currentOrg.equals(linkDoc.getOrg())) {
                    continue;
                }
                // устанавливаем дату приема налоговым органом
                if (receivDate != null) {
                    linkDoc.getField("RECIVE_DATE").setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_DELIVERY.parse(receivDate)));
                }
                DocumentFactory.getInstance().removeDocumentFromCache(linkDoc);

                DocType linkDocType = linkDoc.getType();
                // Only MNS_BANK_NOTICE, compared ignoring case, gets the state; other kept
                // documents get just the date and the removal from the cache.
                if (linkDocType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE") && linkDocType.canBeSended() && currentOrg.equals(linkDoc.getOrg())) {
                        setCheckedStateForMainDoc(linkDoc, prop);
                }
            }
        }
    }

    @Override
    protected String getDefaultAttachName() {
        return "answerDoc.xml";
    }
}
