/*
 * Builds an information-service request attachment for the current document. It writes the request
 * file through PrepareION501 and a TR_ZAPION.xml description holding the tax office codes,
 * attaches both, then saves the owning document. In UP mode it next removes previously linked
 * MNS_DOV documents, builds a power of attorney with CreateDover, wraps it as its own document and
 * links it. The inherited doc field carries the current content through invoke, createDescrAttach,
 * getPackageID and clearDoverList, so invoke sets it before anything else. A failure up to
 * attachment creation ends invoke; later failures are logged, and earlier saves stay.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.PrepareION501;
import com.priretec.ui.MsgBox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.CreateDover;

public class CreateAttION501 extends CreateAttIONQry {
	
	/**
	 * Attachment type used when MNSDocumentProperty has no entry for the power-of-attorney
	 * document type.
	 */
	private static final String attachTypeDefault = "MNSдоверенность";
	
	public String errorMessage;
	public CreateDover createrDover;

	@Override
	public void invoke(IEditActionAccess acc, DocContent docContent, String fieldName) {
		File attach_file = null;
		// Set first because createDescrAttach reads the kno field from this.doc, and
		// clearDoverList reads its links.
		doc = docContent;
		// A fresh exchange ID is generated on each invoke and passed to createAttach.
		docExchId = MNSUUIDFactory.getID();
		
		String fileName = getAttachFileName();
		// A null file name ends invoke before any file or attachment is created.
		if(fileName == null)
			return;
		
		Map<String, Object> parametersMap;
		
		parametersMap = prepareParametersAsMap();
		File attach_descr = null;
		
		try {
			attach_file = createFile(fileName);
			writeFile(attach_file, parametersMap);
			// A failed description file is logged and rethrown, so no attachment is created.
			try{
				attach_descr = createDescrAttach(parametersMap);
			}catch(IOException ioe) {
				CommonUtils.logMessage("Ошибка подготовки файла описания", ioe, true);
				throw ioe;
			}
			// createAttach returns the content that replaces doc. Every later step works on that
			// returned content.
			doc = createAttach(attach_file,  attachtype, attach_descr, descrtype, docContent, docExchId);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания вложения", e, true);			
			return;
		} 
		// Runs only after the attachment was created.
		try{
			if(attach_file != null)
				setExtendedDocAttributes(doc, attach_file.getName());
		}catch(Exception e){
			CommonUtils.logMessage("Ошибка при установке ExtendedDocAttributes: ", e, true);
		}
		try {
			// Copies the updated content into the owning document, so that saving it persists the
			// new attachments.
			doc.getOwnedDoc().getContent().assign(doc);
			// Сохраним исходный документ 
			DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
			//поиск доверенности
			Doc doverDoc = null;
			try {
				//проверка на режим УП
				if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())){
					// Old MNS_DOV links and documents are removed first, so only the power of
					// attorney created below stays linked.
					clearDoverList();
					ReportFileProperty reportFileProperty = new ReportFileProperty(doc.getField("inn").getValue(), null, doc.getField("name").getValue(), doc.getField("family").getValue(), doc.getField("patronymic").getValue(), null);
					createrDover = new CreateDover(acc.getParentComponent(), reportFileProperty, fileName, attach_file.getName());
					// A null result means no power of attorney was produced. In that case no
					// document or link is created, and this is not an error.
					File doverFile = createrDover.execute();
					if (null != doverFile) {
						// The packet ID comes from the request attachment, so the power of
						// attorney is tied to the same packet.
						doverDoc = createDoverAsDoc("MNS_DOV", doverFile, createrDover.getDover(), getPackageID(doc));
						//Создание связи
						MNSUtils.createLink(doc.getOwnedDoc(), doverDoc);
						DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
					}
				}
			} catch (Exception e) {
				// doverDoc is non-null only if createDoverAsDoc finished and a later step failed.
				// createDoverAsDoc removes its own partial document when its destination step
				// fails.
				if (null != doverDoc) {
					DocumentFactory.getInstance().deleteDocument(doverDoc, false);
				}
				if (createrDover != null) {
					MsgBox.showErrorMessage(createrDover.getMessage());
				}
				Log.error("Ошибка при поиске доверенности: ", e);
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при сохранении документа: ", e, true);
		}
	}

	@Override
	public void writeFile(File attach_file, Map<String, Object> write_Map_Parameters) throws IOException {
		PrepareION501 ion = new PrepareION501(write_Map_Parameters, attach_file);
		// Errors are shown, logged and rethrown, so invoke creates no attachment.
		try{
			// Wraps every failure in an IOException, so invoke's outer catch stops before any
			// attachment is created.
			ion.prepareFile();
		}catch(Exception ex){
			String msg = "Ошибка создания файла запроса на информационное обслуживание";
			MsgBox.showErrorMessage(msg, ex);
			Log.error(msg, ex);	
			throw new IOException(msg, ex);
		}finally{
			ion = null;
		}
	}
	
	@Override
	public File createDescrAttach(Map<String, Object> paramMap)
	throws IOException,DOMException, ParseException {
		// The path is fixed to TMP/TR_ZAPION.xml under the working directory. An existing file is
		// deleted because the stream below opens in append mode and would otherwise add a second
		// XML document to the old one.
		File file = new File(System.getProperty("user.dir") + File.separator + "TMP", "TR_ZAPION" + ".xml");
		if(file.exists())
			file.delete();
		// A missing ИФНС entry yields an empty НОПоместуНахождения element rather than omitting
		// it.
		String kno2 = paramMap.get("ИФНС") == null?"":paramMap.get("ИФНС").toString();
		// The writer uses windows-1251 to match the encoding declared on the transformer.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),"windows-1251"));
		try{
	
			// Create instance of DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Get the DocumentBuilder
			DocumentBuilder parser = null;
			try {
				parser = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:",e, true);
			}
			// Create blank DOM Document
			Document doc = parser.newDocument();
			Element user = doc.createElement("описание");
			doc.appendChild(user);
			Element x;
			// Код запроса
			String servCode = paramMap.get("КодЗапр") == null ? null : paramMap.get("КодЗапр").toString();
			if (servCode != null) {
				Element id = doc.createElement("кодЗапроса");
				user.appendChild(id);
				id.appendChild(doc.createTextNode(servCode));
			}
			x = doc.createElement("НОПоместуПредставления");
			user.appendChild(x);
			// The local DOM Document shadows the field, so this.doc is needed to read the
			// document's kno field.
			x.appendChild(doc.createTextNode(this.doc.getField("kno").getValue()));
			x = doc.createElement("НОПоместуНахождения");
			user.appendChild(x);
			x.appendChild(doc.createTextNode(kno2));
			
			// Create the transformer
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			try {
				transformer = tf.newTransformer();
				// Set the output property for the transformer
				transformer.setOutputProperty("version", "1.0");
				transformer.setOutputProperty("encoding", "windows-1251");
				// Write the source to the desired file location
				doc.normalize();
				DOMSource src = new DOMSource(doc);
				StreamResult result = new StreamResult(out);
				// Now we can finally write the file
				try {
					// A transform error is logged only, and the method still returns the file.
					transformer.transform(src, result);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}
		}finally{
			// The writer is closed even when building or writing the XML throws.
			out.close();
		}
		return file;
	}
	
	/**
	 * Creates and saves a document of the given type that carries the power-of-attorney file as an
	 * attachment. AddFileDoverMNS fills its fields from the dover object. Destinations are then
	 * set and the document is saved again. If that destination stage fails, the document is
	 * deleted and the exception rethrown.
	 */
	public Doc createDoverAsDoc(String docType, File file, Dover dover, String packageId) throws Exception {
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc doverDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		if (mnsDocumentProperty == null) {
			attachType = attachTypeDefault;
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}
		doverDoc.setName(doverDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		// Each power-of-attorney attachment gets its own file ID, while PACKET_ID links it to the
		// request.
		docAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		
		doverDoc.getContent().getAttaches().addAttach(docAttach);
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(dover);
		addFileDoverMNS.infillDoc(doverDoc);
		DocumentFactory.getInstance().saveDocument(doverDoc);
		try {
		// Destinations are derived from the owning document and the file. If there are none,
		// defaults are applied only for the main organisation; otherwise the document keeps no
		// destinations.
		List<DocDestination> dest = MNSUtils.getDestination(doc.getOwnedDoc(), file);
		if(dest != null && dest.size() > 0){
			Session.getSession().getCurrentCoreManager().getDocDestinationManager()
					.setDestinations(doverDoc, dest);
		}else{
		    if (ExchangeUtil.isMainOrg()) {
		        Session.getSession().getCurrentCoreManager()
		                .getDocDestinationManager()
		                .setDefaultDestinations(doverDoc);
		    }
		}
		DocumentFactory.getInstance().saveDocument(doverDoc);
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doverDoc, false);
			throw e;
		}
		return doverDoc;
	}
	
	/**
	 * Returns the PACKET_ID of the last attachment whose file name does not start with "TR",
	 * ignoring case. For example, with TR_ZAPION.xml and REQ1.xml attached, it returns the
	 * PACKET_ID of REQ1.xml. It returns an empty string when every name starts with TR.
	 */
	public String getPackageID(DocContent dc){
		String result = "";
		for(DocAttach da: dc.getAttaches()){
			if(!da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR")){
				result =  da.getData().getTextParam("PACKET_ID");
			}
		}
		return result;
	}
	 /**
	  * удаление ссылок на доверенности
	  * @throws Exception 
	  */
	 public void clearDoverList() throws Exception{
		 //если нет ссылок
		 if(doc.getLinks().isEmpty())
			return;
		 //очистка ссылок
		 for(Link link:doc.getLinkList()){
			// Only links to MNS_DOV documents, matched ignoring case, are marked for deletion. The
			// linked document itself is deleted when it is present.
			if(link.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_DOV")){
				link.setDelete(true);
				//удаляем документ
				if(null != link.getLinkDoc()){
					DocumentFactory.getInstance().deleteDocument(link.getLinkDoc(), false);
				}
			}			
		}
		
		// Persists the deletion marks by saving every link of doc.
		Session.getSession().getCurrentCoreManager().getLinkManager().saveLinks(doc.getLinks().iterator());
	 }
}
