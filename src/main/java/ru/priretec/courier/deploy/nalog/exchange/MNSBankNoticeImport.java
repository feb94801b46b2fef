/*
 * Imports bank notice XML files chosen by the user into documents. init parses the import
 * configuration node into xmlCfg, and this must happen before importDoc. importDoc checks the
 * licensed user count, restores and saves the last-used folder, shows a file chooser and passes
 * the chosen files to realImport. For each file, realImport runs the configured checks; importFile
 * then copies the file to a temporary folder and builds a transport descriptor from three
 * attributes read with StAX, and createDoc saves a document carrying the copy and the descriptor
 * as attachments, filled by procedures loaded by reflection. The progress indicator and message
 * window are kept in fields shared by these methods.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

public class MNSBankNoticeImport implements IImport{
	/**
	 * Element and attribute names that createDescription looks up through getValueByStax, which
	 * compares them ignoring case.
	 */
	public static final String UVED_PROV_OSV_ELEM="УведПравОсв";
	public static final String ROOT_ELEM="Документ";
	public static final String NUM_UVED_ATTR="НомУвед";
	public static final String NUM_GARANTEE_ATTR="НомГар";
	public static final String CODE_NO_ATTR="КодНО";
	
	/**
	 * Fixed name of the descriptor file in the temporary directory; it is reset for every imported
	 * file, so successive files reuse one path.
	 */
	public static final String DESCRIPTION_FILE_NAME="TR_FVBG.xml";

	//Объект чтения конфигурации решения
	private DocTypeXMLCfg xmlCfg=null;
  //ключ пути импорта в файле конфигурации
	private static final String PROP_PATH_KEY = "Path";
  //Тип вложения по умолчанию

  private static final String attachTypeDefault = "MNSЗаявление";
	
	//каталог для импорта
	private String importPath = "Import";
	
  //прогресс индикатор
  public IProgressIndicator ip;
  //Окно сообщения
  public ShowMessage show_messag;
  //Количество импортированных документов
	public int docCounter=-1;

	/**
	 * Генерация конфигурации импорта/проверки/заполнения
	 * @param xnode - узел импорта из файла конфигурации
	 * @throws Exception
	 */
	public void init(Element xnode)throws Exception{
		// Must run before importDoc, since every later step reads xmlCfg, which stays null until
		// this call.
		prepareDocTypeXMLCfg(xnode);
	}

	/**
	 * Процедура импорта документа с заполнением полей/списков/таблицы
	 * @param pi - прогресс-бар для отображения в окне
	 * @return - количество импортированных документов
	 * @throws Exception
	 */
	public int importDoc(IProgressIndicator pi)throws Exception{
		// The message window is kept in a field because importFile and checkProcedure show their
		// dialogs through it.
		show_messag = new ShowMessage(pi);
		// The license check is given the count of unlocked users; when it fails nothing is
		// imported, 0 is returned and docCounter keeps its previous value.
		if(!HashUtils.getInstance().checkHash(getUsersSize())){
			show_messag.showYes("Превышено число пользователей, больше "+Integer.toString(HashUtils.getInstance().getLicensCount()-1));
			return 0;
		}
		ip = pi;
	
		// Loads the last saved folder into importPath before the chooser is built, so the dialog
		// opens there.
		getImportPath();				

		SelectFiles ff = new SelectFiles(ip.getParentComponent());
		ff.init(importPath, xmlCfg.getPattern(), xmlCfg.getDocTypeDescription());
		// Runs the chooser on the Swing event thread and blocks until it closes; a null list means
		// the dialog was cancelled, which is reported by throwing EUserCancelled rather than by
		// returning 0.
		SwingUtilities.invokeAndWait(ff);
		File[] flist = ff.flist;
		if (flist == null) throw new EUserCancelled();

		// realImport later resets the size to one step per file.
		ip.setSize(4*flist.length);

		//Если нет списка файлов - завершаем работу и возвращаем 0
		if( flist.length == 0)return 0;

		// The folder of the first chosen file is saved as the new default before importing, so it
		// is kept even if the import then fails.
		setImportPath(flist[0].getParent());
		try {
			if (flist != null && flist.length > 0) {
				docCounter = realImport(flist);
			} else {
				docCounter = 0;
			}
		} catch (IOException ioe) {
			CommonUtils.logMessage("Ошибка импорта выбранных файлов", ioe, true);
			throw ioe;
		}
		return docCounter;
	}	

	/**
	 * Процедура поочередного чтения данных из файлов и создания документов
	 * @param formFile файл данных ( .xml)
	 * @throws Exception 
	 */
	private boolean importFile(File formFile) throws Exception {
	
		File currentFileIn;
		try {
			  // unSetReadOnlyFile returns the file the rest of this method works on; any failure
			  // there ends this file with false after an error dialog, without throwing.
			  currentFileIn = FileUtil.unSetReadOnlyFile(formFile);
		  }catch (Exception e) {
			  JOptionPane.showMessageDialog(null, "Ошибка переноса файла "+formFile+"в папку Tmp/Import", "Ошибка импорта", JOptionPane.ERROR_MESSAGE);
			  return false;
		  } 
		// The parser is built from the file and later handed to createDoc for the fill procedures
		// and the payer ids.
		MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
	  	
	  	if(!FileUtil.checkAccessRights(currentFileIn)){
	  		show_messag.showYes("Ошибка открытия файла: "+'"'+" "+currentFileIn.getName()+'"'+" (Файл имеет атрибут только для чтения)");
	    	return false;
	  	}
	  	
        String fileAttachName = currentFileIn.getName();
        Log.warn("Текущий файл: "+currentFileIn);
		String courPath = System.getProperty("user.dir");		
        // The copy goes to the configured tmpPath, resolved against the working directory, under
        // the incoming file's own name; this copy, not the source, becomes the document's data
        // attachment.
        File fileAttach = fileAttachCreate(courPath + File.separator + xmlCfg.getTmpPath(), fileAttachName);
		
		try {
			// A failed copy throws instead of returning false, so realImport stops and the
			// remaining files are not processed.
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}
		
		File description;
		try {
			// The descriptor is read from the incoming file, not the copy; if it cannot be built,
			// the file counts as not imported.
			description=createDescription(currentFileIn);
		} catch (Exception e) {
			
			Log.error("Ошибка создания дескриптора для "+fileAttach.getAbsolutePath()+" )", e);
			return false;
		}
		
		try {
			// When createDoc returns false, the copy and the descriptor are deleted here; when it
			// throws, the exception is only logged and false is returned.
			if(!createDoc(description, fileAttach, mns_xmlparser)){
				fileAttach.delete();
				description.delete();
				Log.error("Ошибка при формировании документа для вложения "+fileAttach.getAbsolutePath());
				CommonUtils.logMessage("Ошибка при формировании документа для вложения "+currentFileIn.getAbsolutePath(), null, true);
				return false;
			}
		}catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: " +"(файл "+fileAttach.getAbsolutePath()+" )", e, true);
			return false;
		}
		
		// The incoming file and its copy are removed only after the document was created; the
		// descriptor is not deleted here.
		currentFileIn.delete();
		fileAttach.delete();
		
		return true;
	}

	/**
	 * Процедура перебора всех файлов и формирования по ним документов
	 * параллельно происходит проверка файлов
	 * @throws Exception 
	 */
	public int realImport(File[] flist) throws Exception {
		boolean check;
		ip.setProcessedInfo("Импорт файлов");
		ip.setSize(flist.length);
		
		int c = 0;
		int n = 0;

		for (File file : flist) {
	
			check = true;

			// Checks run in configuration order, and the first one that returns false skips the
			// rest; the file is imported only if all of them pass.
			if( !xmlCfg.getChecks().isEmpty()) {
				for (CheckHolder check_param : xmlCfg.getChecks()) {
					if( !checkProcedure(check_param, file)) {
						check = false;
						break;
					}
				}
			}

			// Only files that pass every check and whose importFile returns true are counted; for
			// example, of three files where the second fails a check, at most 2 are returned.
			if(check && importFile(file)) n++;
			
			// Progress advances once per file, whether it was imported, rejected or failed.
			ip.setProgress(++c);
		}
		return n;
	}

	/**
	 * Создает файл вложения. Если файл с таким названием присутствует - удаляет его
	 * @param path
	 * @param name
	 * @return
	 * @throws IOException
	 */
	public static File fileAttachCreate(String path, String name)throws IOException {
		File file=new File(path, name);
		// An existing file of that name is deleted and not recreated; otherwise an empty file is
		// created. Either way the returned File points at path/name, and callers use it as a
		// target.
		if(file.exists()) {
			file.delete();
		} else {
			file.createNewFile();
		}
		return file;
	}

	 /**
		 * Процедура инициализации конфигурации импорта из файла конфигурации
		 * @param node
		 * @throws Exception
		 */
		private void prepareDocTypeXMLCfg(Element node) throws Exception {
			
			// mainDocType, the attachment types, the codings and tmpPath come from the import node
			// itself and apply to every child element.
			NodeList nodez = node.getChildNodes();
			String mainDocType = node.getAttribute("mainDocType");
			String attachType = node.getAttribute("attachtype");
			String infoAttachType = node.getAttribute("infoattachtype");
			String infoattachcoding = node.getAttribute("infoattachcoding");
			String tmpPath=node.getAttribute("tmpPath");
			String coding=node.getAttribute("coding");
			
			String pattern = null;
			for (int i = 0; i < nodez.getLength(); i++) {
				Node nd = nodez.item(i);
				
				String nName = nd.getNodeName();
				// Text and comment nodes have no attribute map and are skipped, so only element
				// children are configured.
				if (nd.getAttributes() == null) continue;
				
				// getElementsByTagName searches all descendants of the import node by this child's
				// name, so a name that occurs on several children is processed once per
				// occurrence.
				NodeList nodes = node.getElementsByTagName(nName);
				int nodelen = nodes.getLength(); 
				for(int j = 0; j < nodelen; j++){
					Node el = nodes.item(j);
					final NamedNodeMap attrs = el.getAttributes();
					// xmlCfg is replaced for each element, so after the loops it holds the
					// settings of the last element processed; the filetype attribute is required,
					// since its absence throws a NullPointerException here.
					xmlCfg = new DocTypeXMLCfg(coding, infoattachcoding,tmpPath, attrs.getNamedItem("filetype").getNodeValue());
					xmlCfg.setRealDocType(nName);
					
					if (attrs.getNamedItem("filemask") != null) {
						pattern = attrs.getNamedItem("filemask").getNodeValue();
						xmlCfg.setPattern(pattern); 
					}
					
					String configImportFile = attrs.getNamedItem("configImportFile") == null ? null : attrs.getNamedItem("configImportFile").getNodeValue();
					
					// configImportFile is required; a missing or empty value throws and stops
					// init.
					if (configImportFile == null || configImportFile.length() == 0) {
						throw new Exception("Файл конфигурации импорта для "+nName+" не задан!");
					}
					
					// Documents are created with mainDocType when the node sets it and with the
					// element name otherwise; the element name is kept as the real type passed to
					// table fill procedures.
					if (mainDocType == null||mainDocType.length() == 0) xmlCfg.setDocType(nName);
					else xmlCfg.setDocType(mainDocType);
					
					  
					if (attrs.getNamedItem("filetype") != null) {
						xmlCfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
					}

					xmlCfg.setFileAttacheType(attachType);
					xmlCfg.setInfoAttacheType(infoAttachType);

					if(attrs.getNamedItem("changeName") != null) {
						// Boolean.parseBoolean yields false for any value other than true,
						// ignoring case.
						xmlCfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
					}
					if(attrs.getNamedItem("parseDoc") != null) {
						xmlCfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
					}
					if(attrs.getNamedItem("typeReport5x") != null) {
						xmlCfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));
					}
					//получаем XML-структуру для зачитки операций
					Element elemImport = getFileImport(configImportFile);
					xmlCfg.setInfillInfoMapParameters(elemImport);
					xmlCfg.setInfillMapParameters(elemImport);
					xmlCfg.setInfillTableMapParameters(elemImport);
					xmlCfg.setCheckMapParameters(elemImport);
				}
			}
		}

	 protected Element getFileImport(String configImportFile)
         throws IOException, SAXException,
         ParserConfigurationException {
	  final Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
	  final Element elemImport = xdoc.getDocumentElement();
	  return elemImport;
	  }

	 /**
	  * Процедура зачитки табличной части и заполнения по ней карточки документа
	  * @param docTypeName
	  * @param doc
	  * @param infillParam
	  * @param mnsXMLParser
	  * @throws Exception
	  */
	  public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSXMLParser mnsXMLParser) throws Exception{
		Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
		// The configured class is loaded by reflection and must be an InFillDocTableProcedureXML
		// with a public no-argument constructor; its exceptions propagate to createDoc, which
		// deletes the document.
		InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML)Class.forName(infillParam.getClassName()).newInstance();
		proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
		proc.execute();
  	}
	  
	 /**
	  * Процедура зачитки данных из файла в поля карточки документа
	  * @param doc
	  * @param infillParam
	  * @param mnsXMLParser
	  */
	  public void infillDocFields(Doc doc, InFillDocHolder infillParam, MNSXMLParser mnsXMLParser) {
			Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
			try {
				// Errors here are logged and rethrown, so createDoc deletes the document and the
				// file is not counted as imported.
				InFillProcedureXML proc = (InFillProcedureXML)Class.forName(infillParam.getClassName()).newInstance();
				proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
		        proc.execute();		        
			}catch (Exception e) {			
				Log.error("Ошибка при выполнении процедуры заполнения полей документа: ", e);
				// Wrapping in RuntimeException lets this method declare no checked exceptions
				// while still aborting the caller's fill loop.
				throw new RuntimeException(e);
			}
	  }
	 
	  /**
	   * Метод получения количества незаблокированных пользователей
	   * @return
	   * @throws EDBException
	   */
	  public int getUsersSize()throws EDBException{	  
			int count=0;	
			List<User> users = Session.getCoreManager().getUserManager().getUserList();
			// Counts only users not marked locked; for example, five users of whom two are locked
			// give 3.
			for(User user:users){
				if(!user.isLocked()){
					count+=1;
				}
			}
		return count;
	  }
	  /**
	   * Процедура получения пути последнего выбранного каталога для импорта документа
	   */
	  public void getImportPath(){
			File fileName = getDefaultPathFileName();
		    //Файл конфигурации пути по умолчанию - чтение в буфер	
		    ConfigProp conf = null;
		    // When the stored file exists, its Path value replaces importPath only if it is
		    // non-empty and names an existing file or folder; otherwise the default Import folder
		    // stays. When the file is missing, it is created holding the current importPath.
		    if(fileName.exists()){
		      try {
		        conf = new ConfigProp(fileName.getPath());
		      } catch (IOException e) {
		    	  Log.error("Ошибка при доступе к файлу конфигурации пути импорта.", e);
		      }
		      // A read failure is logged and importPath is left as it is.
		      if (conf == null) return;
		      String path = conf.getProperty(PROP_PATH_KEY);
		      //Если удалось считать значение, содержащее путь и этот путь существует,
		      //применяем считанное значение
		      if (path == null || path.length() == 0)return;
		      if(!new File(path).exists())return;   
		      importPath = path; 			      
		      }
		    else {
		    	try {
		    		setImportPath(importPath);
		    	}catch (IOException e) {
		    		Log.error("Ошибка создании файла конфигурации пути импорта.", e);
		    	} 		    	
		    }
		    
	  }

	  /**
	   * Процедура сохранения выбранного пользователем пути к папке для импорта
	   * @param parent
	   * @throws IOException
	   */
	  public void setImportPath(String parent) throws IOException{
		  File fileName = getDefaultPathFileName();
		  // A fresh property set is written, so the file holds only the Path key and any earlier
		  // content is replaced.
		  ConfigProp conf = new ConfigProp();
		  conf.setProperty(PROP_PATH_KEY, parent);
		  conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
	  }
	/**
	 * Процедура получение файла, хранящего путь к папке для импорта
	 * @return
	 */
	public File getDefaultPathFileName(){
		    // The file lives in a per-login folder under ProfileDir, so each user keeps a separate
		    // last folder; its file name must stay spelled as it is for stored files to be found.
		    String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
		    final String userName = Session.getSession().getCurrentUser().getLoginName();
		    final File userProfilePath = new File(profilePath, userName);
		    return new File(userProfilePath, "defualtPath.cfg");
	}
	  
	  /**
	   * Процедура создания документа из импортируемого файла
	   * @param description - файл "дескриптор"
	   * @param fileAttach - файл с данными
	   * @throws Exception
	   */
	  public boolean createDoc(File description, File fileAttach, MNSXMLParser xmlParser) throws Exception {
		DocType docType;
		try {
		  docType = Session.getCoreManager().getDocTypeManager().getType(xmlCfg.getDocType());
		} catch (Exception e) {
			 throw new Exception("Ошибка получения типа документа.", e);
		}
	    LocalOrg org = Session.getSession().getCurrentOrg();
		// One package id goes on both the data attachment and the descriptor attachment, tying
		// them to the same transfer.
		String packageId = MNSUUIDFactory.getID();
		
		DocAttach docAttach = MNSUtils.getDocAttach(xmlCfg.getFileAttacheType(), true);
		docAttach.setDataFile(fileAttach);
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);

		// The document is filled by the New fill group, given the data attachment and saved before
		// the fill procedures run; those procedures therefore work on a stored document, and any
		// failure must delete it again.
		Doc doc = DocumentFactory.getInstance().createDocument(docType);
		doc.setOrg(org);
		try {
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		} catch (FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}
		doc.getContent().getAttaches().addAttach(docAttach);
		DocumentFactory.getInstance().saveDocument(doc);
		  
		// Field fill procedures run before table fill procedures; the first exception from either
		// deletes the document and is rethrown to importFile.
		if(! xmlCfg.getInfillDoc().isEmpty()){
			try{
				//зачитываем данные из документа в поля карточки документа
				for(InFillDocHolder infillParameters : xmlCfg.getInfillDoc()){
					infillDocFields(doc, infillParameters, xmlParser);
				}
			}catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}
		if(! xmlCfg.getInfillTable().isEmpty()){
			try{
				//зачитываем табличную часть в поля карточки документа
				for(InFillDocTableHolder infillParameters :xmlCfg.getInfillTable()){
					infillDocTableFields(xmlCfg.getRealDocType(), doc, infillParameters, xmlParser);
				}
			}catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}	  
		  
 	    // The type name overwrites any name the fill steps set, so the blank-name fallback below
 	    // applies only if the type name itself is blank.
 	    doc.setName(doc.getType().getName());
		
		//Пытаемся получить получателей документа, иначе - получатели по умолчанию
		List<DocDestination> dest = MNSUtils.getDestination(doc);
		// Destinations found in the document take priority; without them, defaults are set only
		// for the main organization, and otherwise no destinations are set here.
		if (dest != null && dest.size() > 0) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		} else if(ExchangeUtil.isMainOrg()) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		}
  	  
		// The descriptor attachment gets its own fresh ID_FILE in addition to the shared
		// PACKET_ID.
		DocAttach docAttachInfo = MNSUtils.getDocAttach(xmlCfg.getInfoAttacheType());
  	    docAttachInfo.setDataFile(description);
  	    docAttachInfo.setRemoveSource(true);
  	    docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
  	    docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
  	    docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

        doc.getContent().getAttaches().addAttach(docAttachInfo);

        // The pattern matches empty or whitespace-only names, which are replaced by the configured
        // file type description.
        if (doc.getName() == null||doc.getName().matches("\\s*"))
            doc.setName(xmlCfg.getDocTypeDescription());

    	doc.setImported(true);
    	// The second save stores the name, destinations, descriptor attachment and imported flag.
    	DocumentFactory.getInstance().saveDocument(doc);
    	try {
    	  // Extended attributes are keyed by the database id, so they can only be set after the
    	  // document is saved; a failure deletes the document.
    	  setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}
    	List<String> idDocs = new ArrayList<String>(1);
    	// Each payer's document id is registered once, skipping null, empty and repeated ids; for
    	// example, ids A, A and an empty one lead to a single setIDFile call for A.
    	for(int i = 0,paerSize=xmlParser.getDocPayersSize();i < paerSize; ++i) {
    		String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
    		if(docid != null && !docid.equals("") && !idDocs.contains(docid)) {
            		IdDoc.setIDFile(doc.getDBID(), docid);
                    idDocs.add(docid);
                }
    	}
    	Session.getSession().getCurrentOrg();
    	return true;
	  }

	  
	/**
	 * Создает Doc - приложенный тип документа
	 * @param docType
	 * @param file
	 * @param dover
	 * @param packageId
	 * @return
	 * @throws Exception
	 */
	public Doc createLinkDoc(String docType, File file, Dover dover, String packageId) throws Exception {
		  DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		  Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		  //получаем тип присоединяемого вложения  
		  MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());			
		  String attachType;
		  if (mnsDocumentProperty == null) {
			  attachType = getAttachType();
		  } else{
			  attachType = mnsDocumentProperty.getAttachType();
		  }		    
		  newDoc.setName(newDoc.getType().getName());
		  
		  DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		  docAttach.setRemoveSource(false);
		  docAttach.setDataFile(file);
		  docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		  docAttach.getData().setTextParam("PACKET_ID", packageId);
		  newDoc.getContent().getAttaches().addAttach(docAttach);
			  
		  // The Dover data fills the new document before it is saved; no organization or fill
		  // group is applied here.
		  AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		  addFileDoverMNS.setDover(dover);
		  addFileDoverMNS.infillDoc(newDoc);
		  DocumentFactory.getInstance().saveDocument(newDoc);
		  return newDoc;
	}
	
	/**
	 * @return - тип формата по умолчанию, для заявления
	 */
	public String getAttachType(){
		return attachTypeDefault;
	}
		  
	/**
	 * Процедура установки расширенных атрибутов документа
	 * @param doc
	 * @param filename
	 * @throws Exception
	 */
	public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
	  Map<String,Object> params=new HashMap<String,Object>(1);
	  // createDoc passes the name of the temporary copy, which equals the incoming file's name.
	  params.put("FILENAME", filename);
	  DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
	}
	  

	public File createDescription (File description) throws Exception {
		
		// The incoming file is scanned three times, once per value: КодНО from the root element,
		// and НомУвед and НомГар from УведПравОсв; a value is null when its element or attribute
		// is missing. The descriptor goes to a freshly reset TR_FVBG.xml in the temporary
		// directory.
		MNSBankNoticeTransportDescription docbgparser = new  MNSBankNoticeTransportDescription(
getValueByStax(ROOT_ELEM, CODE_NO_ATTR, description), getValueByStax(UVED_PROV_OSV_ELEM, NUM_UVED_ATTR, description), 
getValueByStax(UVED_PROV_OSV_ELEM, NUM_GARANTEE_ATTR, description), 
fileAttachCreate(CFile.getTmpDirectory().getPath(), DESCRIPTION_FILE_NAME));
		
		return docbgparser.createAttach();
	}


	  /**
	   * Процедура создания контрольных проверок
	   * @param checkParameters
	   * @param currentFileIn
	   * @return
	   */
	  public boolean checkProcedure(CheckHolder checkParameters, File currentFileIn) {
			ip.setProcessedInfo(checkParameters.getName());
			Log.info("Запущена процедура проверки: "+checkParameters.getName());
			try {
				// Each check class is loaded by reflection, told the file name, and given the
				// file, its configured element, the indicator and a new MNSParser over the file.
				CheckProcedure proc = (CheckProcedure)Class.forName(checkParameters.getClassName()).newInstance();
				proc.initAttachName(currentFileIn.getName());
				proc.init(currentFileIn, checkParameters.getCheckElement(), ip, new MNSParser(currentFileIn.getAbsolutePath()));
		        String eror = proc.check();
		        // A null result means the check passed. Otherwise message type YES (in any case)
		        // shows a single-button message and any other type asks a yes/no question; the
		        // dialog's answer decides whether the file is still imported.
		        if (eror == null) return true;
		        if (checkParameters.getMessageType().equalsIgnoreCase("YES")) {
		        	return show_messag.showYes(eror);
		        }else {
		        	return show_messag.showYesNo(eror);
		        }
			}catch (Exception ex) {
		      CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
		      return false;
				}
	    
	  }
	  
		/**
		 * Процедура получения значения атрибута в найденном элементе
		 * @param elem
		 * @param attribute
		 * @param file
		 * @return
		 * @throws FileNotFoundException
		 * @throws XMLStreamException
		 */
		public String getValueByStax(String elem, String attribute, File file) throws XMLStreamException, FileNotFoundException{
	      String result = null;
	      XMLInputFactory factory = XMLInputFactory.newInstance();
	      // External entity resolution is turned off before any reader is created.
	      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	      FileInputStream in = new FileInputStream(file);
	      XMLStreamReader xmlStreamReader = factory.createXMLStreamReader(in);
	      XMLEventReader eventReader = factory.createXMLEventReader(xmlStreamReader);      
	      try {
	                             
	            while (eventReader.hasNext()){
	               XMLEvent event = eventReader.nextEvent();
	               if(event.isStartElement()){            	
	                 StartElement start = event.asStartElement();
	                
	                 // Only the first start element whose local name matches, ignoring case and
	                 // namespace, is examined. If it lacks the attribute the scan still stops: a
	                 // first УведПравОсв without НомГар yields null even if a later one has it.
	                 if(elem.equalsIgnoreCase(start.getName().getLocalPart())){
	                 for (Iterator attrIterator = start.getAttributes(); attrIterator.hasNext();){
	                   Attribute attr = (Attribute) attrIterator.next();
	                   
	                   if(attribute.equalsIgnoreCase(attr.getName().getLocalPart())){
	                   // The value is trimmed, so a value made only of spaces becomes an empty
	                   // string rather than null.
	                   result = attr.getValue().trim();
	                   break;
	                   }
	                   
	                 }   
	                 break;
	                 }
	               }
	            }        
	      } finally {
	        // The event reader and the file stream are closed even when parsing throws; the stream
	        // reader is closed only after a normal finish.
	        eventReader.close();
	        try {
	          in.close();
	        } catch (IOException e) {
	          Log.error("Ошибка закрытия файла "+file, e);
	        }
	      }

	      xmlStreamReader.close();
	      return result;  

	    }
	  
}
