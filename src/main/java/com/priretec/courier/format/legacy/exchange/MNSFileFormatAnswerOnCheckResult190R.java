/*
 * Processes the answer to a check result. setMainDocState takes the transaction ID from the first
 * attachment's PACKET_ID, loads that transaction's main documents and links the answer to them by
 * type. MNS_DOC documents are only linked, while outgoing correction and refusal notices are
 * linked, have their link list saved and get their state advanced through
 * setCheckedStateForMainDoc.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;

import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatAnswerOnCheckResult190R extends MNSFileFormatMain190R {
	
	public MNSFileFormatAnswerOnCheckResult190R() {
		super();
	}

	/**
	 * Empty override: nothing is added to the outgoing packet.
	 */
	@Override
	protected void addDocs2Packet(Doc doc, MNSPacketOut mnsPacketOut) throws Exception {
    }

    @Override
    public void createAnswerDoc(ZipFile zipFile, OpisPacket mainXml, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet, MNSDocumentProperty prop) throws Exception {
    	
	}

	@Override
	public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
		
		// Null or zero main-doc state stops processing before the transaction is looked up.
		if( prop.getMainDocState() == null || prop.getMainDocState() == 0 ) return;
        String packetID = ((DocAttach)doc.getContent().getAttachList().get(0)).getData().getTextParam("PACKET_ID");
        List<Doc> mainDocList = MNSUtils.getMainDocsByTransactionID(packetID);
        
        // A null lookup result ends processing without creating any link.
        if( mainDocList == null ) return;

	    for( Doc docToLink : mainDocList )
	    {
	        if( docToLink.getType().getSystemName().equalsIgnoreCase("MNS_DOC") )
	        {
	            CommonUtils.createLink(doc, docToLink, true);
	        }
	        else if(
	               docToLink.getType().getSystemName().equalsIgnoreCase("MNS_NOTICE_CORRECT_OUT") ||
	               docToLink.getType().getSystemName().equalsIgnoreCase("MNS_NOTICE_REFUSE_OUT")
	              )
	        {
		        CommonUtils.createLink(doc, docToLink, true);
		
		        // The target's link list is saved before its state changes; documents of any other
		        // type are skipped without a link.
		        docToLink.getContent().getLinks().save();
		
		        setCheckedStateForMainDoc(docToLink, prop);
	        }

	    }
	}

}
