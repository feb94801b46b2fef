/*
 * Builds a text attachment for the edited document, attaches it along with a description file, and
 * saves the owning document. init reads the configuration element: the output encoding, the temp
 * directory, the attachment and description types, a file-name pattern with its field holders, and
 * the list of lines to write. invoke runs the steps in order: getAttachFileName, createFile,
 * writeFile, the description file (CreateFileInfo in the old exchange format, createDescrAttach
 * otherwise), createAttach, setExtendedDocAttributes and a final save. All of these read the
 * shared doc field, so invoke sets it before calling any of them.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.FileNameHolder;
import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.action.docedit.proc.util.FileWriteProc;
import com.priretec.courier.action.docedit.proc.util.WriteFileHolder;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.oldformat.CreateFileInfo;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.util.AttachCount;

/**
 * Формирование вложения в формате MNS
 */
public class CreateAttachMNS extends AbstractEditProc {

	/**
	 * MessageFormat pattern for the attachment name; if the configuration has several filename
	 * elements, the last one's pattern is kept.
	 */
	public String file_name_pattern;
	/**
	 * Holders from every filename element, in document order; a holder's position is the index of
	 * its placeholder in the pattern, so {0} takes the first holder's value.
	 */
	public List<FileNameHolder> file_name_List_Parameters;
	/**
	 * Line definitions from every writefile element; writeFile emits them in this order.
	 */
	public List<WriteFileHolder> write_List_Parameters;
	/**
	 * Directory where attachment files are created; init makes it absolute under user.dir unless
	 * it contains a colon.
	 */
	public String tmpPath;
	/**
	 * Charset name used by writeFile; Cp866 when the attribute is blank.
	 */
	public String coding;
	public String attachname;
	public String attachtype;
	public String descrtype;
	
	public static String ATTACH_TYPE = "MNSНеизвестный формат";
	public static String ATTACH_NAME = "Неизвестный формат";
	public static String DECR_ATTACH_NAME = "Описание";
	public static String DECR_ATTACH_TYPE = "MNSNotSignописание";
	public static String DATE_VIP_ATTR = "DDVIP";

	public static String KNO = "kno";	
	/**
	 * Content being edited; set by invoke, read by the name, write and description steps, then
	 * replaced by createAttach's return value.
	 */
	public DocContent doc;
	
	public CreateAttachMNS() {
		super("Формирование вложения в формате МНС");
	}

	public CreateAttachMNS(String mess) {
		super(mess);
	}

	/**
	 * Must run before invoke. The lists are recreated here, so a repeated init does not add
	 * holders on top of earlier ones.
	 */
	public void init(Element xnode) {
		super.init(xnode);
		file_name_List_Parameters = new ArrayList<FileNameHolder>(1);
		write_List_Parameters = new ArrayList<WriteFileHolder>(1);
		
		// DOM getAttribute returns an empty string for a missing attribute, so the trim check is
		// what selects the Cp866 default.
		coding = (xnode.getAttribute("coding") == null || xnode.getAttribute("coding").trim().length() == 0)? "Cp866": xnode.getAttribute("coding");
		tmpPath = xnode.getAttribute("tmpPath");
		// A relative value such as "TMP" becomes user.dir + separator + "TMP"; a value with a
		// drive colon such as "C:\out" is kept unchanged.
		if (tmpPath.indexOf(":") == -1){
			tmpPath = System.getProperty("user.dir") + File.separator + tmpPath; 
		}
		// The directory is created here so that createNewFile in createFile has a parent to write
		// into.
		createPath(tmpPath);

		attachname = xnode.getAttribute("attachname");
		if (attachname == null || attachname.length() == 0)
			attachname = ATTACH_NAME;

		attachtype = xnode.getAttribute("attachtype");
		if (attachtype == null || attachtype.length() == 0)
			attachtype = ATTACH_TYPE;

		descrtype = xnode.getAttribute("descrtype");
		// Defaults to the description type.
		if (descrtype == null || descrtype.length() == 0)
			descrtype = DECR_ATTACH_TYPE;
 
		NodeList nodelist = xnode.getElementsByTagName("filename");
		for (int j = 0; j < nodelist.getLength(); j++) {
			Element filenameElement = (Element) nodelist.item(j);
			file_name_pattern = filenameElement.getAttribute("pattern");
			NodeList file_name_nodelist = filenameElement.getElementsByTagName("element");
		    for (int i = 0; i < file_name_nodelist.getLength(); i++) {
		    	Element fn = (Element)file_name_nodelist.item(i);
		    	// Each holder keeps the element's field name, optional class name and parameter
		    	// nodes for getAttachFileName.
		    	file_name_List_Parameters.add(new FileNameHolder(fn.getAttribute("field"), fn.getAttribute("class"), fn.getElementsByTagName("parameter")));
		    }
		}
		nodelist = xnode.getElementsByTagName("writefile");
		for (int j = 0; j < nodelist.getLength(); j++) {
			Element writefileElement = (Element) nodelist.item(j);
		    NodeList file_name_nodelist = writefileElement.getElementsByTagName("element");
		    for (int i = 0; i < file_name_nodelist.getLength(); i++) {
		    	Element fn = (Element)file_name_nodelist.item(i);
		    	// Each holder keeps a literal text prefix, an optional field, an optional
		    	// generator class and its parameter nodes.
		    	write_List_Parameters.add(new WriteFileHolder(fn.getAttribute("text"), fn.getAttribute("field"), fn.getAttribute("class"), fn.getElementsByTagName("parameter")));
		    }
		}
	}

	public void invoke(IEditActionAccess iEditActionAccess,
			DocContent docContent, String parameter) {
		File attach_file = null;
		doc = docContent;
		// A null name (a generator failure, a counter error, or an existing attachment with no
		// stored name) ends invoke before any file is created.
		String file_name = getAttachFileName();
		// One exchange id is shared by the main and description attachments as their PACKET_ID.
		String docExchangeID = MNSUUIDFactory.getID();
 
		if (file_name == null)
			return;

		try {
			// createFile leaves an empty file, which matters because writeFile opens it in append
			// mode.
			attach_file = createFile(file_name);
			writeFile(attach_file);
			File attach_descr = null;
			try {
				// The old exchange format builds its description through CreateFileInfo. Otherwise
				// TR_INFVIP.xml is built. A failure here is logged and rethrown, and no attachment is
				// added.
				if (ExchangeUtil.isOldFormat())
					attach_descr = CreateFileInfo.getInfoFile(attach_file.getName(), doc.getField("inn").getValue(), doc.getField("kno").getValue(), "ЗАЯВИНФВЫПИС", doc.getField("version").getValue());
				else
					attach_descr = createDescrAttach(file_name);					
			} catch (IOException ioe){
				CommonUtils.logMessage("Ошибка создания файла описания", ioe, true);
				throw ioe;
			}
			// Назначение файла в соответствии с типом вложения 
			doc = createAttach(attach_file, attachtype, attach_descr, descrtype, doc, docExchangeID);
		} catch (Exception e) {
			// Any failure up to this point is logged, and invoke returns without setting
			// attributes or saving.
			CommonUtils.logMessage("Ошибка создания вложения", e, true);
			return;
		}

		try {
			// This runs only after the attachment was created.
			if (attach_file != null)
				setExtendedDocAttributes(doc, attach_file.getName());
		}catch (Exception e){
			CommonUtils.logMessage("Ошибка при установке ExtendedDocAttributes: ", e, true);
		}
		
		try {
			// The edited content is copied back into the owning document before saving. This step
			// runs unless creating the attachment failed.
			doc.getOwnedDoc().getContent().assign(doc);
			// Saves the owning document after its content has been overwritten with the edited
			// copy.
			DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при сохранении документа: ", e, true);
		}
		
	}

	/**
	 * Clears the content's attach set, adds the main file under aType, and adds the description
	 * under dType when one is given. Both attachments carry the file name and the shared
	 * PACKET_ID. Returns the same docContent it was given.
	 */
	public DocContent createAttach(File attach_file, String aType, 
			File attach_descr, String dType, DocContent docContent, String _docExchangeID) throws Exception{
		
		if (!docContent.getAttachList().isEmpty()) 
			for(DocAttach docAttach : docContent.getAttachList())
				docContent.getAttaches().removeAttach(docAttach);
		// Attachments listed in the owning document's content are also removed from this content's
		// attach set.
		if (!docContent.getOwnedDoc().getContent().getAttachList().isEmpty()) 
			for(DocAttach docAttach : docContent.getOwnedDoc().getContent().getAttachList())
				docContent.getAttaches().removeAttach(docAttach);	
		// сформировали файл
		// писать файл в БД
		DocAttach docAttach = MNSUtils.getDocAttach(aType, true);
		docAttach.setDataFile(attach_file);
		docAttach.setRemoveSource(true);
		docAttach.getData().setTextParam(AttachParams.FileName, attach_file.getName());
		docAttach.getData().setTextParam("PACKET_ID", _docExchangeID);

		// присоединяем вложение к документу
		docContent.getAttaches().addAttach(docAttach);

		// пишем файл описания
		if (null != attach_descr) {
			DocAttach docAttach_descr = MNSUtils.getDocAttach(dType, true);
			docAttach_descr.setDataFile(attach_descr);
			docAttach_descr.setRemoveSource(true);
			docAttach_descr.getData().setTextParam(AttachParams.FileName, attach_descr.getName());
			docAttach_descr.getData().setTextParam("PACKET_ID", _docExchangeID);
			docContent.getAttaches().addAttach(docAttach_descr);
		}

		return docContent;
	}	

	/**
	 * When the content already has attachments, the name stored in ExtendedDocAttributes is
	 * reused, so getFileName is not called and the counter does not advance. Otherwise the name is
	 * built from the holders.
	 */
	public String getAttachFileName() {
		if (!doc.getAttachList().isEmpty())
			return getAttachNameFromExtendedDocAttributes(doc);
			
		if (file_name_List_Parameters.isEmpty()) {
			// With no field holders, the pattern is returned as the literal name, with no
			// formatting and no counter.
			return file_name_pattern;
		} else {
			int i = 0;
			String [] file_name_parameter = new String[ file_name_List_Parameters.size() ];
			String val_template;
			String year = "";
			for(FileNameHolder fileNameHolder: file_name_List_Parameters) {
				// A null field value becomes an empty string before it is passed to a generator or
				// used directly.
				val_template = doc.getField(fileNameHolder.getFiledName()).getValue();
				val_template = (val_template == null)?"":val_template;
				if (fileNameHolder.getFiledName().equals("DD"))
					year = doc.getField("DD").getValue().substring(8);
				if (fileNameHolder.getClassName() != null && fileNameHolder.getClassName().trim().length() != 0) {
					try {
						// The generator class is loaded by name and needs a public no-argument
						// constructor. Any failure is logged and returns null, which makes invoke
						// stop.
						FileNameProc fileNameProc = (FileNameProc)Class.forName(fileNameHolder.getClassName()).newInstance();
						fileNameProc.init(val_template, fileNameHolder.getElements(), doc);
						file_name_parameter[i] = fileNameProc.invoke();
					} catch (Exception e) {
						CommonUtils.logMessage("Ошибка при выполнении процедуры формирования имени файла вложения:", e, true);
						return null;
					}
				} else {
					file_name_parameter[i] = val_template;
				}
				i++;
			}
			try {
				return getFileName(file_name_parameter, year);
			} catch (Exception ex) {
				CommonUtils.logMessage("Ошибка при выполнении процедуры формирования имени файла вложения:", ex, true);
				return null;
			}
		}
	}

	/**
	 * Everything after the first dot of the formatted name is replaced by a zero-padded counter
	 * keyed by document type, current organization and year. For example, "ABC.txt" with a stored
	 * count of "4" gives "ABC.005". A name with no dot gives just "005". A non-numeric count
	 * throws, and the caller turns that into null.
	 */
	public String getFileName(Object[] file_name_parameter, String year) throws ECheckFailed {
		String name = MessageFormat.format(file_name_pattern, file_name_parameter);
		AttachCount attachcount = new AttachCount(doc.getType().getSystemName(), Session.getSession().getCurrentOrg().getSystemName(), year);
		int attachCount_ = Integer.parseInt(attachcount.getCount()) + 1;
		String endFileName = StringTools.padLeft(Integer.toString(attachCount_), 3, '0');
		// setCount runs once for each generated name, after the current count has been read.
		attachcount.setCount();
		return (name.substring(0, name.indexOf(".") + 1) + endFileName);
	}

	/**
	 * Appends one CRLF-terminated line per holder, in the configured charset. An empty holder list
	 * leaves the file empty. A failing generator class is logged and stops further writing without
	 * throwing, so the lines already written remain and the file is still attached.
	 */
	public void writeFile(File attach_file) throws IOException {
		BufferedWriter buff_write = null;
		if (write_List_Parameters.isEmpty())
			return;
		try {
			buff_write = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(attach_file, true), coding));
			String text;
			String val;
			for(WriteFileHolder wfh: write_List_Parameters) {
				text = wfh.getText();
				if (wfh.getClassName() != null && wfh.getClassName().trim().length() != 0) {
					try {
						FileWriteProc fileWriteProc = (FileWriteProc)Class.forName(wfh.getClassName()).newInstance();
						fileWriteProc.init(wfh, doc);
						String val_proc = text + fileWriteProc.invoke();
						// A line whose prefix plus generated value is entirely blank is skipped.
						if (val_proc.trim().length() != 0)
							buff_write.write(val_proc + "\r\n");
					} catch (Exception e) {
						CommonUtils.logMessage("Ошибка при выполнении процедуры формирования данных в файле:", e, true);
						return;
					}
				} else if (wfh.getFiledName() == null || wfh.getFiledName().trim().length() == 0) {
					// A holder with neither a class nor a field writes its text as a fixed line.
					buff_write.write(text + "\r\n");
				} else {
					val = doc.getField(wfh.getFiledName()).getValue();
					// Field values are upper-cased; an empty or blank value drops the whole line,
					// prefix included.
					if (val != null && val.trim().length() != 0)
						buff_write.write(text + val.toUpperCase() + "\r\n");
				}
			}
		} catch (FileNotFoundException e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);		
			throw e;
		} catch (UnsupportedEncodingException e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения. Неподдерживаемая кодировка:", e, true);		
			throw e;
		} catch (IOException e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения. Ошибка записи в файл:", e, true);		
			throw e;
		} finally {
			// Closing the writer in finally flushes the buffered lines on both success and
			// failure.
			if (buff_write != null)
				buff_write.close();
		}
	}

	/**
	 * Replaces any file of the same name with a new empty one in tmpPath.
	 */
	public File createFile(String file_name) throws IOException {
		File file = new File(tmpPath, file_name);
		if (file.exists())
			file.delete();
		file.createNewFile();
		return file;
	}

	public void createPath(String transferPath){
		File path = new File(transferPath);
		if (!path.exists())
			path.mkdirs();
	}

	/**
	 * The owning document is saved before its DBID is used as the key for the FILENAME parameter.
	 * Any failure is rethrown wrapped in a plain Exception.
	 */
	public void setExtendedDocAttributes(DocContent doc, String filename) throws Exception{		
		try {
			Doc doc_ = doc.getOwnedDoc();
			DocumentFactory.getInstance().saveDocument(doc_);
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put("FILENAME", filename);
			DocAttributesManager.getInstance().setParameters(doc_.getDBID(), params);
		} catch(Exception e){
			throw new Exception(e);
		}
	}	
		
	/**
	 * Returns the FileName stored for the owning document's DBID. Returns null when there is no
	 * row or when an error occurs, which is logged.
	 */
	public String getAttachNameFromExtendedDocAttributes(DocContent doc){
		String name = null;
		try {
			Doc doc_ = doc.getOwnedDoc();
			DBMS db = DBMS.getSystemDBMS();
			// The locked connection is released in finally; the statement and result set are
			// closed in reverse order of opening.
			db.lockConnection();
			try{
				PreparedStatement st = db.prepareStatement("SELECT FileName FROM ExtendedDocAttributes WHERE DocId=?");
				try {
					st.setInt(1, doc_.getDBID());
					ResultSet rs = st.executeQuery();
					try {
						if (rs.next())
							name = rs.getString("FileName");
					} finally {
						rs.close();
					}
				} finally {
					st.close();
				}
			} finally{
				db.releaseConnection();
			}
		} catch (Exception e){
			CommonUtils.logMessage("Ошибка при формировании имени вложения:", e, true);
		}
		return name;
	}

	public void DeleteAttachNameFromExtendedDocAttributes(DocContent doc){
		try {
			Doc doc_ = doc.getOwnedDoc();
			// Signed documents keep their stored file name.
			if (doc_.isSigned())
				return;
			DBMS db = DBMS.getSystemDBMS();
			db.lockConnection();
			try{
				PreparedStatement st = db.prepareStatement("DELETE FROM ExtendedDocAttributes WHERE DocId=?");
				try {
					st.setInt(1, doc_.getDBID());
					st.executeUpdate();
				} finally {
					st.close();
				}
			} finally{
				db.releaseConnection();
			}
		} catch (Exception e){
			CommonUtils.logMessage("Ошибка при удаления вложения:", e, true);
		}
	}

	/**
	 * Формирует XML-файл описания вложения TR_INFVIP.xml
	 */
	public File createDescrAttach(String fileName) throws IOException{
		// The description is always written to user.dir/TMP/TR_INFVIP.xml, whatever tmpPath is set
		// to. The writer's charset and the declared XML encoding are both windows-1251 so that
		// they match.
		File file = new File(System.getProperty("user.dir") + File.separator + "TMP", "TR_INFVIP.xml");
		if (file.exists())
			file.delete();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "windows-1251"));
		try {
		    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
		    // строим образ будущего XML-документа
		    Document document = documentBuilder.newDocument();
		    // корневой элемент
		    Element rootElement = document.createElement("описание");
		    document.appendChild(rootElement);

		    fileName = (fileName == null)?"":fileName;
		    // создаем элемент с именем файла
		    Element elFileName = document.createElement("имяФайла");
		    rootElement.appendChild(elFileName);
		    elFileName.appendChild(document.createTextNode(fileName));
		    
		    // The DDVIP field gives the statement date; a null value becomes empty text.
		    String date = doc.getField(DATE_VIP_ATTR).getValue();
		    date = (date == null)?"":date;
		    // создаем элемент с тегом дата и телом
		    Element elDateVip = document.createElement("датаВыписки");
		    rootElement.appendChild(elDateVip);
		    elDateVip.appendChild(document.createTextNode(date));

		    String kno = doc.getField(KNO).getValue();
		    kno = (kno == null)?"":kno;
		    // создаем элемент с тегом НОПоМестуУчета и телом
		    Element elKNOUch = document.createElement("НОПоМестуУчета");
		    rootElement.appendChild(elKNOUch);
		    elKNOUch.appendChild(document.createTextNode(kno));

		    // Both organization elements receive the same kno field value.
		    Element elKNOSit = document.createElement("НОПоМестуНахождения");
		    rootElement.appendChild(elKNOSit);
		    elKNOSit.appendChild(document.createTextNode(kno));

//		    -----------сохраняем в файл полученный документ----------		    
		    // для преобразования Document в другы объекты - например, для
		    // записи в файл
		    TransformerFactory transformerFactory = TransformerFactory.newInstance();
		    Transformer transformer = null;
			try {
				transformer = transformerFactory.newTransformer();
			    // конфигурируем трансформер
			    transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			    transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
			    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			 
			    // нормализуем документ
			    document.normalize();
			 
			    DOMSource source = new DOMSource(document);
			 
			    StreamResult stream = new StreamResult(writer);
			    try {
					// Transform and configuration errors are only logged, so the returned file can
					// be empty or incomplete.
					transformer.transform(source, stream);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);		
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);		
			}
			
			} finally {
				writer.close();
			}

			return file;
	}
}
