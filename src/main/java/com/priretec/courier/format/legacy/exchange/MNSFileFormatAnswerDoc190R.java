/*
 * Answer-document variant of the 190R file format: adding documents to a packet and creating an
 * answer document do nothing. setMainDocState reads each attachment of the packet document whose
 * base type isn't MNSNotSign as a DeliveryAdvice. It writes that advice's receipt date and time
 * into the linked documents and sets the checked state through the inherited
 * setCheckedStateForMainDoc on those of listed MNS types.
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

public class MNSFileFormatAnswerDoc190R extends MNSFileFormatMain190R {

  /**
   * Empty, so nothing from doc is added to the outgoing packet.
   */
  protected void addDocs2Packet(Doc doc, MNSPacketOut packet) throws Exception {}

  @Override
  public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc ansewerDoc,
   			List<Doc> hostDocs, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {}

  @Override
  public void setMainDocState(Doc packetDoc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
      // A null or zero main-document state means no state change is configured, so the method
      // returns before any attachment file is opened; an empty docList also ends it here.
      if (prop.getMainDocState() == null || prop.getMainDocState().intValue() == 0) {
          return;
      }
      if(docList.size() <1) return;
      for (DocAttach itDocAttach : packetDoc.getContent().getAttachList()) {
          // Только электронные уведомления
          if (itDocAttach.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
              continue;
          }
          DeliveryAdvice deliveryAdvice;
          // try-with-resources closes the stream even when XMLPersistence.load throws; that
          // exception then leaves setMainDocState.
          try (FileInputStream attachIn = new FileInputStream(MNSUtils.getAttachDataFile(itDocAttach))) {
              deliveryAdvice = (DeliveryAdvice)XMLPersistence.load(DeliveryAdvice.class, attachIn);
          }
          // Date and time from the advice are joined with one space, the form that
          // ExchangeUtil.ATTR_DATE_TIME_DELIVERY is then asked to parse.
          String receivDate = deliveryAdvice.getDocument().getSved().getDateIn() + " " +
                  deliveryAdvice.getDocument().getSved().getTimeIn();
          Org currentOrg = Session.getSession().getCurrentOrg();
          for (Doc linkDoc : docList) {
              // Skips the packet document itself, documents whose type can't be sent, and
              // documents owned by an organisation other than the session's current one.
              if (isSameDocument(packetDoc, linkDoc) || !linkDoc.getType().canBeSended() || !currentOrg.equals(linkDoc.getOrg())) {
                  continue;
              }
              // устанавливаем дату приема налоговым органом
              if (receivDate != null) {
                  // Converts the text from the delivery pattern to the document pattern. A parse
                  // failure throws out of the method, so later linked documents are left
                  // untouched.
                  linkDoc.getField("RECIVE_DATE").setValue(ExchangeUtil.ATTR_DATE_TIME_DOC.format(ExchangeUtil.ATTR_DATE_TIME_DELIVERY.parse(receivDate)));
              }
              // Runs for every linked document that passed the filter above, whatever its type.
              DocumentFactory.getInstance().removeDocumentFromCache(linkDoc);

              DocType linkDocType = linkDoc.getType();
              // Every document that passes the filter gets the receipt date, but only these ten
              // type names, compared ignoring case, go on to have their state set.
              if (!linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") &&
                   !linkDocType.getSystemName().equalsIgnoreCase("MNS_2NDFL") &&
                   !linkDocType.getSystemName().equalsIgnoreCase("MNS_DECLARATION")  &&
                   !linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR") &&
                   !linkDocType.getSystemName().equalsIgnoreCase("MNS_OBRNP") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("DECLENCLOSURE")&&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION")&&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE")) {
                  continue;
              }
            	setCheckedStateForMainDoc(linkDoc, prop);
          }
    }
  }

  @Override
  protected String getDefaultAttachName(){
    return "answerDoc.xml";
  }

  protected static final String FIELD_EXCHANGE_TYPE = "EXCHANGE_TYPE";
  protected static final String FIELD_TRANSACTION_TYPE = "TRANSACTION_TYPE";
}
