/*
 * A format whose writeDoc and createAnswerDoc do nothing, so its real work is choosing an output
 * file name. createFileName enforces the dover check, then finds the document's first linked main,
 * sendable document and scans that document's send batches. A batch fits when its file name
 * carries the output folder name or starts with the document's generated-name prefix. It returns a
 * file under the relative TMP folder, marked for deletion on exit, named after the last fitting
 * batch or else after getUUIDFileName.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.util.DoverUtil;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class MNSFileFormatWithNotWrite190R extends MNSFileFormatMain190R {
	
	@Override
	public void writeDoc(OutputStream os, Doc mnsDoc, Org receiver, MNSDocumentProperty property) throws Exception {
	}

	@Override
	public File createFileName(File outFolder, Doc mnsDoc, MNSDocumentProperty property) throws Exception {
		
		// A failed check aborts with the dover properties as the message, before any link or batch
		// lookup, and only when checking is enabled.
		if (DoverUtil.isCheckingDover() && !DoverUtil.checkDover(mnsDoc)) {
			throw new Exception(DoverUtil.getDoverProperties(mnsDoc));
		}		
				
		List<Link> listMainLink = Session.getCoreManager().getLinkManager().getLinks(mnsDoc);
		Doc mnsMainDoc = null;		
		// find the linked main document that can be sent
		for(Link l : listMainLink){
			if (l == null){
				continue;
			}
			Doc doc = l.getLinkDoc();
			if (doc == null) {
				continue;
			}
			// The exchange fields come from the linked document's content; only when
			// they are absent does the linked document's type decide.
			MNSUtils.FieldExchange fieldEx = MNSUtils.getFieldsForExchange(doc.getContent());
			MNSDocumentProperty linkProperty = null;
			if (fieldEx == null) {
				linkProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
			} else {
				linkProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldEx);
			}
			// This is the same main-file test as MNSFileProducer190R.isMainDoc. If no link passes,
			// mnsMainDoc stays null and is handed to the batch lookup as null.
			if (linkProperty.isMainFile() && doc.getType().canBeSended()) {
				mnsMainDoc = doc;				
				break;
			}						
		}
		
		File fileName = null;
		List<SendBatch> listSendBatch = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(mnsMainDoc);
		if ((listSendBatch!= null) && (!listSendBatch.isEmpty())) {
			for(SendBatch batch : listSendBatch){				
				if (batch != null) { 
					
					// Matches a whitespace-free name with the folder name between underscores,
					// e.g. folder "out" matches "a_out_1.zip"; the folder name is matched
					// literally.
					boolean findBatch = Pattern.matches("[^\\s]+_"+Pattern.quote(outFolder.getName())+"_"+"[^\\s]+\\.zip", batch.getFileName());
					if (!findBatch) {
						String oldNameFile = getUUIDFileName(outFolder, mnsDoc);
						// Cuts at the last underscore, so "a_b_c.zip" gives "a_b". With no
						// underscore the last character is dropped, so "abc" gives "ab".
						int indx = oldNameFile.lastIndexOf("_") != -1 ? oldNameFile.lastIndexOf("_") : oldNameFile.length() - 1;
						oldNameFile = oldNameFile.substring(0, indx);
						
						if (batch.getFileName().startsWith(oldNameFile)) {
							findBatch = true;
						}						
					}
					
					// The document is added to every fitting batch, and the last fit in list order
					// decides the returned name.
					if (findBatch) {
						Session.getCoreManager().getSendBatchManager().addDocument(batch, mnsDoc);
						fileName = new File("TMP", batch.getFileName());
					}
					
				}							
			}
		}
				
		if (fileName != null) {
			fileName.deleteOnExit();
			return fileName;	
		}
		
		// With no fitting batch, or none at all, the name comes from getUUIDFileName.
		fileName = new File("TMP", getUUIDFileName(outFolder, mnsDoc));		
		fileName.deleteOnExit();					

		return fileName;
	}

	@Override
	public void createAnswerDoc(ZipFile zipFile, OpisPacket opisPacket, Doc senderOrg, List<Doc> zapZProtDocs, MNSPacketIn mnsPacketIn, MNSDocumentProperty fDocProperty) throws Exception {
	}
}
