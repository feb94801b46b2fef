/*
 * Builds an outgoing attachment package for the document being edited and saves it. invoke runs
 * the steps in order. It takes a new exchange id and writes the main file through
 * PrepareObraschNP501, passing the file names of linked MNS_ENCLOSURE501 documents. It then writes
 * a small XML description file and hands both files to createAttach, whose returned document is
 * used from then on. After saving, it may generate and link a CreateDover file, stamps the
 * exchange id onto the enclosure attachments as PACKET_ID, and fires a content-change event. The
 * inherited fields doc and docExchId carry state between these methods, so writeFile and
 * setNewExchangeIdForEnclosure rely on invoke having set doc first.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.PrepareObraschNP501;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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
import ru.priretec.courier.deploy.util.CreateDover;

public class CreateAttObrNP extends CreateAttION501
{
	private static final String ATTR_DOC_FIELD_EXCHANGE = "TypeExchange";
	private static final String ATTR_DOC_FIELD_TRANSACTION = "TransactionType";
	private static final String ATTR_DOC_FIELD_MNS_DOCTYPE = "MNSDocType";

	/**
	 * Stores fixed text values in the three fields named by the constants above; the exchange and
	 * transaction fields get the same value.
	 */
	private void setFields(Doc ownedDoc)
	{
		DocContent docContent = ownedDoc.getContent();
		docContent.getFields();
		ownedDoc.getField(ATTR_DOC_FIELD_EXCHANGE).setValue("ОбращениеНП");
		ownedDoc.getField(ATTR_DOC_FIELD_TRANSACTION).setValue("ОбращениеНП");
		ownedDoc.getField(ATTR_DOC_FIELD_MNS_DOCTYPE).setValue("доверенность");
	}
	
	@Override
	public void invoke(IEditActionAccess editActionAccess, DocContent uiDoc, String actionArgs)
	{
		// Declared outside the try so the later steps can read the created file's name.
		File attach_file = null;
		doc = uiDoc;			
		// A fresh id is taken on every call; it goes to createAttach and is later written as
		// PACKET_ID on the enclosure attachments, so all of them share one id.
		docExchId=MNSUUIDFactory.getID();
		String attach_file_name = getAttachFileName();
		// A null name ends the action before any file or document is touched.
		if(attach_file_name == null){
			return;
		}
		File attach_descr = null;			
		// One map feeds both the main file and the description file, so the description's theme
		// comes from here.
		Map<String, Object> write_Map_Parameters = prepareParametersAsMap();
		try {	
			attach_file = createFile(attach_file_name);	
			writeFile(attach_file, write_Map_Parameters);
	        try {
	        	attach_descr = createDescrAttach(write_Map_Parameters);
	        } catch (IOException ioe) {
	            Log.error("Ошибка подготовки файла описания", ioe);
	            // Rethrowing sends control to the outer catch, which logs and returns, so no
	            // attachment is created without its description.
	            throw ioe;
	        }			
	        // From here doc is the document returned by createAttach, not the uiDoc passed in.
	        doc=createAttach(attach_file, attachtype, attach_descr, descrtype, uiDoc, docExchId);
		} 
		catch (Exception e) { Log.error("Ошибка создания вложения", e); return; }		
		
		try {			
	    	// Runs only after the attachment was created.
	    	if (attach_file != null) {
	    		setExtendedDocAttributes(doc, attach_file.getName());
	    	}
		}
		catch (Exception e) { Log.error("Ошибка при установке ExtendedDocAttributes: ", e); }
		
		// The owned document's content is assigned from doc before saving, so the stored document
		// reflects the new attachment.
		try {
			// сохраняем документ
			doc.getOwnedDoc().getContent().assign(doc);
			DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());			
			Doc dover = null;
			try {
	        	//генерируем файл довренности
				if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())){
					clearDoverList();
					// Identity values come from doc's inn, name, family and patronymic fields; the
					// second and last arguments are null.
					ReportFileProperty pp = new ReportFileProperty(
							doc.getField("inn").getValue(), 
							null, 
							doc.getField("name").getValue(),
							doc.getField("family").getValue(),
							doc.getField("patronymic").getValue(),
							null);
					CreateDover createrDover = new CreateDover(editActionAccess.getParentComponent(), pp, attach_file_name, attach_file.getName()
                			);
					File dover_file = createrDover.execute();
					// A null result means no file was produced, so nothing is linked and no second
					// save happens.
					if(null!=dover_file){
						dover = createDoverAsDoc("MNS_DOV", dover_file, createrDover.getDover(), getPackageID( doc ));
						CommonUtils.createLink(doc.getOwnedDoc(), dover);
						// Saved again so the new link is stored.
						DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
					}
				}			
			} catch (Exception ex) {
				// A dover document that was created before a later step failed is deleted; the
				// error is only logged, and the exchange id update below still runs.
				if(null!=dover){
					DocumentFactory.getInstance().deleteDocument(dover, false);
				}
				Log.error("Ошибка при поиске доверенности: ", ex);
			}		
								
			// Skipped only when the first save throws.
			setNewExchangeIdForEnclosure(docExchId);
		}
		catch (Exception e) { Log.error("Ошибка при сохранении документа: ", e); }
		
		try	{
			// Kept in its own try so a listener failure is only logged; it also runs when saving
			// failed.
			DocContentChangeEvent dcce = new DocContentChangeEvent(doc, 5, true);
			DocumentFactory.getInstance().fireDocContentChanged(dcce);
		}
		catch (Exception e)	{
			Log.error("Ошибка оповещения слушателя оповещения об изменении связей документа. ", e);   			
		}
	}	

	@Override
	public void writeFile(File file, Map<String, Object> parameters) throws IOException 
   { 
		List<String> enclosure = new ArrayList<String>(1);
		// For every link of type MNS_ENCLOSURE501 (case ignored) that has a linked document, the
		// first attachment's file name is collected; two such links give a two-element list. A
		// linked document with no attachments throws inside the try, is logged and skipped, so the
		// others are still collected.
		for (Link link1: doc.getLinks()) { 
			if (link1.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")) {
				try {
					if (null!=link1.getLinkDoc()) {			
						DocAttach d = link1.getLinkDoc().getContent().getAttachList().get(0);
						enclosure.add((String)d.getData().getTextParam(AttachParams.FileName));
					}
				} catch (Exception e) { Log.error("Ошибка получеия определения типа вложения по связи",e);}
			}
		}

		PrepareObraschNP501 prepare_file = new PrepareObraschNP501(parameters, file, enclosure);			    
		try {	   	
			prepare_file.prepareFile(); 
		} catch (Exception ex) { 
			String msg="Ошибка создания файла запроса на информационное обслуживание";
			MsgBox.showErrorMessage(msg, ex);		
			Log.error(msg, ex);		
			// Shown, logged and rethrown as IOException; invoke's outer catch then returns without
			// creating the attachment.
			throw new IOException(msg, ex);
		} finally {	
			prepare_file=null;
		} 
    }

	@Override
	public File createDescrAttach(Map<String, Object> p) throws IOException, DOMException, ParseException 
	{		
		// Always TMP/TR_PISRAS.xml under the working directory; any earlier file there is deleted
		// first.
		File descr = new File(System.getProperty("user.dir") + File.separator + "TMP", "TR_PISRAS.xml");
		if (descr.exists()) {
			descr.delete();
		}
		String theme="";
		// A missing theme yields an empty тема element rather than the text null.
		if (null==p.get("Тема")){
			theme="";
		} else {
			theme=p.get("Тема").toString();
		}        	    		
  
		// Encoded in windows-1251, matching the encoding the transformer declares below.
		BufferedWriter out = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(descr, true), "windows-1251"));
		try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = null;
            try {
            	docBuilder = docBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException ex) {
            	String msg="Ошибка файла вложения в части формирования XML";
				MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, ex);
				Log.error(msg, ex);
            }
            Document doc = docBuilder.newDocument();
            // Produces the structure описание containing a single тема element with the theme
            // text.
            Element rootElement = doc.createElement("описание");
            doc.appendChild(rootElement);
            Element elDocType = doc.createElement("тема");
            rootElement.appendChild(elDocType);
            elDocType.appendChild(doc.createTextNode(theme));
            
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            try {
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.VERSION,"1.0");                    
                transformer.setOutputProperty(OutputKeys.ENCODING,"windows-1251");
		            
                doc.normalize();
                DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(out);
  
				try {
					transformer.transform(source, result);
				} catch (TransformerException te) {
					String msg="Ошибка создания XML-файла";
					MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, te);
					Log.error(msg, te);
					throw new IOException(msg, te);
				}
			    
			 } catch (TransformerConfigurationException ex) {
				 String msg="Ошибка создания заголовков XML-файла";
				 MsgBox.showErrorMessage(UITools.getActiveWindow(), msg, ex);
				 // This failure is shown and logged but not rethrown, so the method still returns
				 // descr without the XML having been written to it.
				 Log.error(msg, ex);
			 }
        } finally {
        	// Closing in finally releases the file even when the transform throws.
        	out.close();
        }
        
		return descr;
	}	
	
	/**
	 * Writes packetId as the PACKET_ID text parameter on every attachment of every linked
	 * MNS_ENCLOSURE501 document, skipping links without a document; invoke passes docExchId so the
	 * enclosures carry the package's id.
	 */
	public void setNewExchangeIdForEnclosure( String packetId ) throws Exception 
	{
		// No links means there is nothing to update.
		if (doc.getLinks()==null) return;
		for (Link link : doc.getLinks()) {
            if (link.getLinkDocType().getSystemName().equalsIgnoreCase("MNS_ENCLOSURE501")) {
            	if (null!=link.getLinkDoc()) {
					List<DocAttach> lst = link.getLinkDoc().getContent().getAttachList();
					for (DocAttach at : lst ) {
						at.getData().setTextParam("PACKET_ID", packetId);					
					}
            	}
            }
		}
	}
}
