/*
 * Extends the main 190R packet format so that receiving a packet creates nothing, and a nonzero
 * main-document state is passed on to documents of the transaction. If the incoming document
 * carries the original package descriptor as an attachment, the targets come from the document IDs
 * listed in that descriptor. Those IDs are mapped to database IDs, and the incoming document is
 * linked to each matching document. Without the descriptor, targets are chosen by type name, by
 * whether the type can be sent and by the owning organization.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatError190R extends MNSFileFormatMain190R {

    /**
     * Overridden with an empty body, so this format does nothing at this step, whatever the parent
     * class would do here.
     */
    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc,
            List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop)
            throws Exception {
    }

    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        // A missing or zero main-document state means there is nothing to pass on, so the method
        // returns before reading any attachments or links.
        if (null == prop.getMainDocState() || prop.getMainDocState().intValue() == 0)
            return;

        File attachDataWithOriginalDescriptor = null;
        // Takes the first attachment whose file name equals the descriptor name, ignoring case,
        // reads its data as a file and stops the scan.
        for (DocAttach docAttach : doc.getContent().getAttachList()) {
            AttachData attachData = docAttach.getData();
            if (attachData.getTextParam(AttachParams.FileName).equalsIgnoreCase("исходный_packageDescription.xml")) {
                attachDataWithOriginalDescriptor = CommonUtils.getAttachDataFile(docAttach);
                break;
            }
        }

        if (null != attachDataWithOriginalDescriptor) {
            // The stream is closed in the finally block, so the descriptor file is released even
            // when XML parsing throws.
            BufferedInputStream opisPacketIS = new BufferedInputStream(new FileInputStream(attachDataWithOriginalDescriptor));
            OpisPacket opisPacket;
            try {
                opisPacket = (OpisPacket) XMLPersistence.load(OpisPacket.class, opisPacketIS);
            } finally {
                opisPacketIS.close();
            }
            // Exchange document IDs are collected in descriptor order, and duplicates are kept.
            List<String> mnsDocsID = new ArrayList<String>(1);
            for (DocumentPropertys documentPropertys : opisPacket.getDocument()) {
                mnsDocsID.add(documentPropertys.getDocumentID());
            }
            List<Integer> docsID = new ArrayList<Integer>(1);
            for (String mnsDocId : mnsDocsID) {
                // One exchange ID may map to no, one or several database IDs, and empty results
                // are skipped; for example, A mapping to [12] and B to [] leaves docsID as [12].
                List<Integer> _docsID = MNSUtils.getDocIdByMNSId(mnsDocId);
                if (_docsID.isEmpty()) continue;
                docsID.addAll(_docsID);
            }
            // Only transaction documents whose DBID is among the mapped IDs are touched: a link
            // from doc is added unless one already exists, and then the state is applied.
            for (Doc docInTransaction : docList) {
                if (docsID.contains(docInTransaction.getDBID())) {
                    boolean isExistsLink = false;
                    // The whole link list is scanned and the linked Doc is compared by equals, so
                    // a repeated run adds no second link to the same document.
                    for (Link link : doc.getContent().getLinks()) {
                        if (link.getLinkDoc().equals(docInTransaction)) isExistsLink = true;
                    }
                    if (!isExistsLink) {
                        CommonUtils.createLink(doc, docInTransaction);
                    }
                    setCheckedStateForMainDoc(docInTransaction, prop);
                }
            }
        } else {
            // Without the descriptor, an incoming document with no links ends the method, and no
            // document in docList gets the state.
            LinkContent linkContent = doc.getContent().getLinks();
            if (linkContent.size() == 0) {
                return;
            }
            Org currentOrg = Session.getSession().getCurrentOrg();
            for (Doc linkDoc : docList) {
                // Skips the incoming document itself, documents whose type cannot be sent, and
                // documents owned by an organization other than the session's current one.
                if (isSameDocument(doc, linkDoc))
                        continue;
                if (!linkDoc.getType().canBeSended())
                    continue;
                if (!currentOrg.equals(linkDoc.getOrg())) continue;
                DocType linkDocType = linkDoc.getType();
                // Only the listed system names, compared ignoring case, stay eligible; any other
                // type, such as MNS_QRY_ION, is skipped.
                if (!linkDocType.getSystemName().equalsIgnoreCase("MNS_DOV") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_2NDFL") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_DECLARATION") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_ZAPR") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_OBRNP") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_DOC") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_DOCENCLOSURE") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("ON_DOV") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENTATION") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_PRESENCLOSURE") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_ZVLRPOK") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_NOTICE_CORRECT_OUT") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_NOTICE_REFUSE_OUT") &&
                    !linkDocType.getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE")
                   ) continue;
                if (!linkDocType.canBeSended()) continue;
                if (!currentOrg.equals(linkDoc.getOrg())) continue;
               setCheckedStateForMainDoc(linkDoc, prop);
            }
        }
    }
}
