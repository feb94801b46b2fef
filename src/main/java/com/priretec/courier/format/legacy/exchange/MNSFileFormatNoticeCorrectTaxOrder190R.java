/*
 * Records a result state on related documents after a notice arrives, and builds no answer
 * document. setMainDocState checks the state carried in mnsDocProp and the main document's links
 * first. It then walks the packet's documents and passes each qualifying one to
 * setCheckedStateForMainDoc. createAnswerDoc is replaced with an empty body.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatNoticeCorrectTaxOrder190R extends MNSFileFormatMain190R{
	
    @Override
    public void setMainDocState(Doc mainDoc, MNSDocumentProperty mnsDocProp, List<Doc> jeDocuments) throws Exception {
        // A null or zero state means nothing to record. The null test must come first, or intValue
        // would throw on a missing value.
        if (mnsDocProp.getMainDocState()==null || mnsDocProp.getMainDocState().intValue()==0){
            return;
        }
        
        LinkContent mainDocLinks = mainDoc.getContent().getLinks();
        // The links serve only as a guard. With none, no document is touched, even if jeDocuments
        // holds matches.
        if (mainDocLinks.size()==0){
            return;
        }
        
        Org currentOrg = Session.getSession().getCurrentOrg();
        for (Doc doc:jeDocuments){
            DocType docType = doc.getType();
			if (isSameDocument(mainDoc, doc))
				continue;
			  // Matching ignores case, so "mns_docenclosure" qualifies. The type must also be
			  // sendable, and the document must belong to the session's current organization.
			  if ((docType.getSystemName().equalsIgnoreCase("MNS_DOC") || docType.getSystemName().equalsIgnoreCase("MNS_DOCENCLOSURE")) &&
							docType.canBeSended() && currentOrg.equals(doc.getOrg())){
							setCheckedStateForMainDoc(doc, mnsDocProp);	
            }
        }
    }


    @Override
    public void createAnswerDoc(ZipFile zipFile, OpisPacket opis, Doc doc,
            List<Doc> jeDocs, MNSPacketIn packetIn, MNSDocumentProperty docProp)
            throws Exception {
        // Nothing is read from the zip, descriptor or packet.
        return;
    }

}
