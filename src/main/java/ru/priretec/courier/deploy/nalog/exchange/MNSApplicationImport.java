/*
 * Imports XML report files chosen by the user, turning each into a document of the configured type
 * that carries the file and a generated descriptor as attachments. init parses the configuration
 * element into xmlCfg, which every later step reads, so it must run before importDoc. importDoc
 * checks the count of unlocked users with HashUtils, opens a file chooser at the remembered
 * folder, and hands the files to realImport. realImport runs the configured check procedures on
 * each file, then importFile copies it into the temp folder, builds the descriptor and calls
 * createDoc. createDoc saves the document, runs the reflectively loaded fill procedures, sets
 * destinations and attributes, and may add a linked MNS_DOV document.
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
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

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
import ru.priretec.courier.deploy.util.ApplicationHelper;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

/**
 * Обработчик импорта документов из декларации
 */
public class MNSApplicationImport implements IImport {

	/**
	 * Settings of the imported document type; null until init, then rebuilt for every matching
	 * configuration element, so the last one processed is kept.
	 */
	private DocTypeXMLCfg xmlCfg = null;

	private final static String PROP_PATH_KEY = "Path";
	private static final String attachTypeDefault = "MNSЗаявление";
	/**
	 * Folder where the file chooser opens; this relative default is replaced by getImportPath when
	 * the saved per-user path is usable.
	 */
	private String importPath = "Import";
	/**
	 * Assigned in importDoc and shared with realImport, checkProcedure and every check and fill
	 * procedure, so those need importDoc to have run first.
	 */
	public IProgressIndicator ip;
	public ShowMessage show_messag;
    /**
     * Stays -1 until an import has finished, then holds the number of files imported.
     */
    public int docCounter = -1;
	
	/**
	 * Only parses configuration; importDoc dereferences xmlCfg, so it throws if init was never
	 * called.
	 */
	@Override
	/**
	 * Инициализирует параметры импорта документов
	 */
	public void init(Element xnode) throws Exception {
		prepareDocTypeXMLCfg(xnode);
	}

	@Override
	public int importDoc(IProgressIndicator pi) throws Exception {
		show_messag = new ShowMessage(pi);
		// The user check runs before any dialog; when it fails nothing is imported and 0 is
		// returned.
		if (!HashUtils.getInstance().checkHash(getUsersSize())) {
			show_messag.showYes("Превышено число пользователей, больше "
			                    + Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
			return 0;
		}
		ip = pi;
		getImportPath();
		SelectFiles selectFiles = new SelectFiles(ip.getParentComponent());
		selectFiles.init(importPath, this.xmlCfg.getPattern(), this.xmlCfg.getDocTypeDescription());
		// invokeAndWait shows the chooser on the Swing event thread and blocks until it closes; a
		// null list means the user cancelled, an empty one that nothing was picked.
		SwingUtilities.invokeAndWait(selectFiles);
		File[] flist = selectFiles.flist;
		if (flist == null)
			throw new EUserCancelled();
		// realImport later resets the size to one step per file.
		ip.setSize(flist.length*4);
		if (flist.length == 0)
			return 0;
		// Saves the folder of the first chosen file so the next import opens there.
		setImportPath(flist[0].getParent());
		try {
			if (flist != null && flist.length > 0) {
				docCounter = realImport(flist);
			} else {
				docCounter = 0;
			}
		} catch (java.io.IOException ioe) {
			CommonUtils.logMessage("Ошибка импорта выбранных файлов", ioe, true);
			throw ioe;
		}
		return docCounter;
	}

	/**
	 * Returns true only when the document was created; false lets realImport go on to the next
	 * file, while a thrown exception leaves realImport and stops the rest of the batch.
	 */
	private boolean importFile(File file) throws Exception {
		File currentFileIn;
		try {
			currentFileIn = FileUtil.unSetReadOnlyFile(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта", JOptionPane.OK_OPTION);
			return false;
		}

		// The parser is built from the working copy and later drives the fill procedures and payer
		// ids in createDoc.
		MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
		if (!FileUtil.checkAccessRights(currentFileIn)) {
			show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName()
			                    + "\" (Файл имеет атрибут только для чтения)");
			return false;
		}

		String fileName = currentFileIn.getName();

		String fileAttachName = fileName;
		Log.warn("Текущий файл: " + currentFileIn);
		String courPath = System.getProperty("user.dir");

		// The attachment copy goes into the configured tmp folder under the working directory.
		File fileAttach = fileAttachCreate(courPath + File.separator + xmlCfg.getTmpPath(), fileAttachName);
		// A failed copy becomes a plain Exception that importFile does not catch, so the remaining
		// files are not imported.
		try {
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}
		
		File description;
		// When the descriptor cannot be built the error is only logged and the copy in the temp
		// folder stays.
		try {
			description = createDescription(currentFileIn);
		} catch (Exception e) {
			Log.error("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e);

			return false;
		}

		try {
			// A false result deletes both the copy and the descriptor; an exception from createDoc
			// leaves them in place.
			if (!createDoc(description, fileAttach, mns_xmlparser)) {
				fileAttach.delete();
				description.delete();
				Log.error("Ошибка при формировании документа для вложения " + fileAttach.getAbsolutePath());
				CommonUtils.logMessage("Ошибка при формировании документа для вложения " + currentFileIn.getAbsolutePath(), null, true);
				return false;
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: (файл " + fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}

		// After success the working copy and the temp copy are removed; the descriptor file is not
		// deleted here.
		currentFileIn.delete();
		fileAttach.delete();
		return true;
	}

	/**
	 * Возврат количества импортированных объектов.
	 *
	 * @param flist массив файлов, которые будут импортироваться
	 * @return количество успешно импортированных файлов
	 * @throws Exception
	 */
	public int realImport(File[] flist) throws Exception {
		ip.setProcessedInfo("Импорт файлов");
		ip.setSize(flist.length);
		int successfullyImported = 0;
		int fileIdx = 0;
		// Checks run in configured order and the first failing one skips both the remaining checks
		// and the import. Example: with three files where the second fails a check, at most two
		// are counted, yet progress still reaches 3.
		for (File file : flist) {
			boolean check = true;
			if(!xmlCfg.getChecks().isEmpty()) {
				for (CheckHolder checkParameters : xmlCfg.getChecks()) {
					if(!checkProcedure(checkParameters, file)) {
						check = false;
						break;
					}
				}
			}
			if (check && importFile(file)) {
				successfullyImported++;
			}
			ip.setProgress(++fileIdx);
		}
		return successfullyImported;
	}

	/**
	 * создание файла вложения
	 *
	 * @param path        путь к файлу
	 * @param name        имя файла
	 * @return возвращает файл вложения
	 * @throws IOException
	 */
	public static File fileAttachCreate(String path, String name) throws IOException {
		// An existing file is deleted and a missing one is created empty; either way only the path
		// is returned and the caller supplies the content, as transferFile does in importFile.
		File file = new File(path, name);
		if(file.exists()) {
			file.delete();
		}
		else {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Читает параметры импорта из узла конфигурации
	 * @param node 
	 */
	private void prepareDocTypeXMLCfg(Element node) throws Exception {
		// These attributes of the parent element apply to whichever document type element is
		// picked below.
		NodeList nodez = node.getChildNodes();
		String mainDocType = node.getAttribute("mainDocType");
		String attachType = node.getAttribute("attachtype");
		String infoAttachType = node.getAttribute("infoattachtype");
		String infoattachcoding = node.getAttribute("infoattachcoding");
		String tmpPath = node.getAttribute("tmpPath");
		String coding = node.getAttribute("coding");
		for(int i = 0; i < nodez.getLength(); i++) {
			Node nd = nodez.item(i);
			String nName =  nd.getNodeName();
			// Only element nodes have an attribute map, so text and comment children are skipped.
			if(nd.getAttributes() != null) {
				// getElementsByTagName searches all descendants of node, not only its direct
				// children.
				NodeList nodes = node.getElementsByTagName(nName);
				int nodelen = nodes.getLength();
				String fileType = null;
				for(int j = 0; j < nodelen; j++) {
					Node el = nodes.item(j);
					NamedNodeMap attrs =  el.getAttributes();
					// The filetype attribute must exist, otherwise getNodeValue is called on null
					// and a NullPointerException ends init.
					xmlCfg = new DocTypeXMLCfg(coding, infoattachcoding, tmpPath, attrs.getNamedItem("filetype").getNodeValue());
					xmlCfg.setRealDocType(nName);
					if(attrs.getNamedItem("filemask") != null)  {
						fileType = attrs.getNamedItem("filemask").getNodeValue();
						xmlCfg.setPattern(fileType);
					}
					String configImportFile = attrs.getNamedItem("configImportFile") == null ? null :  attrs.getNamedItem("configImportFile").getNodeValue();
					// A missing or empty configImportFile aborts init with an exception naming the
					// element.
					if(configImportFile == null || configImportFile.length() == 0) {
						throw new Exception("Файл конфигурации импорта для " + nName + " не задан!");
					}
					// A non-empty mainDocType overrides the element name as the document type,
					// while realDocType keeps the element name for the table fill procedures.
					if(mainDocType == null || mainDocType.length() == 0) {
						xmlCfg.setDocType(nName);
					}
					else {
					    xmlCfg.setDocType(mainDocType);
					}
					if(attrs.getNamedItem("filetype") != null) {
					    xmlCfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
					}
					xmlCfg.setFileAttacheType(attachType);
					xmlCfg.setInfoAttacheType(infoAttachType);
					if(attrs.getNamedItem("changeName") != null) {
					    // Boolean.parseBoolean yields true only for "true" in any case; any other
					    // text gives false.
					    xmlCfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
					}
					if(attrs.getNamedItem("parseDoc") != null) {
					    xmlCfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
					}
					if(attrs.getNamedItem("typeReport5x") != null) {
					   xmlCfg.setTypeReport5x(Boolean.parseBoolean((attrs.getNamedItem("typeReport5x").getNodeValue())));
					}
					// The import configuration file is read once and its root feeds all four
					// parameter maps.
					Element elemImport = getFileImport(configImportFile);
					xmlCfg.setInfillInfoMapParameters(elemImport);
					xmlCfg.setInfillMapParameters(elemImport);
					xmlCfg.setInfillTableMapParameters(elemImport);
					xmlCfg.setCheckMapParameters(elemImport);
				}
			}
		}
	}

	/**
	 * Загружает xml-файл конфигурации импорта и возвращает его корневой элемент
	 * @param configImportFile
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	protected Element getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {
		// A relative configImportFile path is resolved against the process working directory.
		Document xdoc = DOMTools.createDocument(false,new File(configImportFile));
		return xdoc.getDocumentElement();
	}

	/**
	 * Заполнение табличных полей
	 * @param infillParam параметры
	 */
	public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSXMLParser mnsXMLParser) throws Exception {
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		// The configured class needs a public no-argument constructor and must be an
		// InFillDocTableProcedureXML; any failure propagates to createDoc, which deletes the
		// document.
		InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
		//Подготавливаем входные параметры
		proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
		proc.execute();
	}

	/**
	 * Заполнение полей
	 * @param infillParam параметры
	 */
	public void infillDocFields(Doc doc,InFillDocHolder infillParam, MNSXMLParser mnsXMLParser) {
		// Same reflective loading as for table fields, but with an InFillProcedureXML and no
		// document type name.
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		try {
			// Failures here are logged and rethrown, so createDoc deletes the document and the
			// file is not counted as imported.
			InFillProcedureXML proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
			//Подготавливаем входные параметры
			proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
			proc.execute();
		} catch (Exception e) {
			Log.error("Ошибка при выполнении процедуры заполнения полей документа: ",e);
			throw new RuntimeException(e);
		}
	}
	


	/**
	 * Counts users that are not locked; for example five users with two locked gives 3.
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		List<User> users = Session.getCoreManager().getUserManager().getUserList();
		for (User user : users) {
			if (!user.isLocked())

				count++;
		}
		return count;
	}

    /**
     * Читает путь импорта из конфигурации пользователя
     */
    public void getImportPath() {
        // An existing file is used only when its Path value is non-empty and names an existing
        // location; otherwise importPath keeps its current value. When the file is missing it is
        // written with the current importPath so the next call finds it.
        File fileName = getDefaultPathFileName();
        ConfigProp conf = null;
        if (fileName.exists()) {
            try {
                conf = new ConfigProp(fileName.getPath());
            } catch (IOException e) {
                Log.error("Ошибка при доступе к файлу конфигурации пути импорта.", e);
            }
            if (conf == null)
                return;

            String path = conf.getProperty(PROP_PATH_KEY);
            if (path == null || path.length() == 0)
                return;

            if (new File(path).exists() == false)
                return;

            importPath = path;
        } else {
            try {
                setImportPath(importPath);
            } catch (IOException e) {
                Log.error("Ошибка создании файла конфигурации пути импорта.", e);
            }
        }
    }

    /**
     * Задаёт путь сохранения файла
     *
     * @param parent
     * @throws IOException
     */
    public void setImportPath(String parent) throws IOException {
        File fileName = getDefaultPathFileName();
        // A fresh ConfigProp is saved, so the file ends up holding only the Path key.
        ConfigProp conf = new ConfigProp();
        conf.setProperty(PROP_PATH_KEY, parent);
        conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
    }

    /**
     * Возвращает имя файла с путём сохранения, взятое из профиля пользователя
     *
     * @return
     */
    public File getDefaultPathFileName() {
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        // The file lives under ProfileDir in a folder named after the current login, keeping one
        // remembered path per user.
        File userProfilePath = new File(profilePath, userName);
        File fileName = new File(userProfilePath, "defualtPath.cfg");
        return fileName;
    }


	/**
	 * Returns true whenever it does not throw; failures in the fill procedures or the attribute
	 * step delete the already saved document before rethrowing.
	 */
	public boolean createDoc(File description, File fileAttach, MNSXMLParser xmlParser) throws Exception {
		DocType docType;
		try {
			docType = Session.getCoreManager().getDocTypeManager().getType(xmlCfg.getDocType());
		} catch (Exception e) {
			throw new Exception("Ошибка получения типа документа.", e);
		}
		LocalOrg org = Session.getSession().getCurrentOrg();
		// One package id is shared by the main attachment, the descriptor attachment and the
		// linked document's attachment.
		String packageId = MNSUUIDFactory.getID();
		DocAttach docAttach = MNSUtils.getDocAttach(xmlCfg.getFileAttacheType(), true);
		docAttach.setDataFile(fileAttach);
		// fileAttach is still read after this point (attributes, ApplicationHelper, CreateDover),
		// and importFile deletes it itself.
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		Doc doc = DocumentFactory.getInstance().createDocument(docType);
		doc.setOrg(org);

		try {
			// The "New" fill group runs on the content before any attachment is added; only
			// FileNotFoundException is wrapped, other exceptions pass up as they are.
			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		} catch (FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}

		doc.getContent().getAttaches().addAttach(docAttach);
		// The document is saved before the fill procedures run, which is why their failures must
		// delete it.
		DocumentFactory.getInstance().saveDocument(doc);
        //Заполняем поля документа по процедурам
        if(!xmlCfg.getInfillDoc().isEmpty()) {
    		try {
                for (InFillDocHolder infillParameters : xmlCfg.getInfillDoc()) {
                    infillDocFields(doc, infillParameters, xmlParser);
                }
            } catch (Exception ex) {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }

        }
        //Заполняем табличные поля документа по процедурам
        if(!xmlCfg.getInfillTable().isEmpty()) {
    		try {
                for (InFillDocTableHolder infillParameters : xmlCfg.getInfillTable()) {
                    infillDocTableFields(xmlCfg.getRealDocType(), doc, infillParameters, xmlParser);
                }
            } catch (Exception ex) {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }

		// The name is reset to the type name after the procedures, and replaced by the type
		// description below only if it is blank.
		doc.setName(doc.getType().getName());

		// Explicit destinations win; without them defaults are set only for the main organisation,
		// so other organisations get none.
		List<DocDestination> dest = MNSUtils.getDestination(doc);
		if (dest != null && dest.size() > 0) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		} else {
			if (ExchangeUtil.isMainOrg())
				Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		}
		DocAttach docAttachInfo;
		docAttachInfo = MNSUtils.getDocAttach(xmlCfg.getInfoAttacheType());
		docAttachInfo.setDataFile(description);
		docAttachInfo.setRemoveSource(true);
		docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
		docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
		// Besides the shared PACKET_ID the descriptor gets its own fresh ID_FILE.
		docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

		doc.getContent().getAttaches().addAttach(docAttachInfo);

		if (doc.getName() == null || doc.getName().matches("\\s*"))
			doc.setName(xmlCfg.getDocTypeDescription());
		doc.setImported(true);
		// The second save stores the descriptor attachment, destinations, final name and the
		// imported flag.
		DocumentFactory.getInstance().saveDocument(doc);

		try {
			setExtendedDocAttributes(doc, fileAttach.getName());
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}

        List<String> idDocs = new ArrayList<String>(1);

        // Each distinct non-empty payer id is recorded once; for payers with ids A, A and "" only
        // one setIDFile call for A is made.
        int paerSize = xmlParser.getDocPayersSize();
        for (int i = 0; i < paerSize; i++) {
            String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
            if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
                IdDoc.setIDFile(doc.getDBID(), docid);
                idDocs.add(docid);
            }
        }
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		try {
			// The linked document is built only when getISUP is true for the organisation; any
			// exception there is logged and the main document is still kept and reported as
			// imported.
			if (MNSUtils.getISUP(localOrg.getSystemName())) {
				ApplicationHelper appHelper = new ApplicationHelper(fileAttach);
				ReportFileProperty reportFileProperty = appHelper.getReportFileProp();
				if (null != reportFileProperty) {
					CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()), reportFileProperty, fileAttach.getName(), fileAttach.getName());
					File doverFile = createrDover.execute();
					if (doverFile != null) {
						Doc linkDoc = createLinkDoc("MNS_DOV", doverFile, createrDover.getDover(), packageId);
						MNSUtils.createLink(doc, linkDoc);
						// The main document is saved again so the new link is stored.
						DocumentFactory.getInstance().saveDocument(doc);
						// The linked document gets the same destinations as the main one, or
						// defaults under the same main organisation rule.
						if (dest != null && dest.size() > 0) {
							Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
						} else {
							if (ExchangeUtil.isMainOrg())
								Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
						}
					}
				}
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
		}
		return true;
	}

	public Doc createLinkDoc(String docType, File file, Dover dover, String packageId) throws Exception {
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		// The attachment type comes from the MNSDocumentProperty of the type's system name,
		// falling back to getAttachType, which is public and can be overridden.
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		if (mnsDocumentProperty == null) {
			
			attachType = getAttachType();
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}
		newDoc.setName(newDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		docAttach.getData().setTextParam("PACKET_ID", packageId);
		newDoc.getContent().getAttaches().addAttach(docAttach);
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(dover);
		// AddFileDoverMNS fills the new document from the Dover object before the only save.
		addFileDoverMNS.infillDoc(newDoc);
		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}

	public String getAttachType() {
		return attachTypeDefault;
	}

	public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		// The file name is stored under FILENAME for the document's database id.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", filename);
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
	}

	/**
	 * Формирует файл описатель
	 *
	 * @param formFile файл формы отчёта
	 * @return файл описание
	 * @throws Exception
	 */
	public File createDescription(File formFile) throws Exception {
		// An empty KNO from the file name raises an exception, which importFile catches, skipping
		// the file.
		String kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
		if (kno.equals("")) {
			Log.error("Не возможно сформировать документ \"Декларация\"", null);
			throw new Exception("Не возможно сформировать документ \"Декларация\"");
		}
		ApplicationHelper appHelper = new ApplicationHelper(formFile);
		// The descriptor always goes to the same fixed name in the temp directory, so
		// fileAttachCreate clears a leftover one from the previous file first.
		MNSApplicatoionDescription appDescr = new MNSApplicatoionDescription(MNSUtils.getKNOFromFile(formFile.getName(), true), appHelper.getNumDocNP(), fileAttachCreate(CFile.getTmpDirectory()
				.getPath(), "TR_ZVLRPOK.xml"));
		return appDescr.createAttach();
	}

	public boolean checkProcedure(CheckHolder checkParameters, File currentFileIn) {
		ip.setProcessedInfo(checkParameters.getName());
		Log.info("Запущена процедура проверки: " + checkParameters.getName());
		try {
			// The check class is loaded by name and must have a public no-argument constructor.
			CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
			proc.initAttachName(currentFileIn.getName());
			proc.init(currentFileIn, checkParameters.getCheckElement(), ip, new MNSParser(currentFileIn.getAbsolutePath()));
			String eror = proc.check();
			// A null result from check means the file passed.
			if (eror == null)
				return true;
			// With message type YES (any case) the showYes dialog decides, otherwise showYesNo
			// lets the user choose whether the file is still imported.
			if(checkParameters.getMessageType().equalsIgnoreCase("YES")) {
				return show_messag.showYes(eror);
			}
			else {
				return show_messag.showYesNo(eror);
			}
		} catch (Exception ex) {
			// A failing check procedure only skips this file; the batch goes on.
			CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
			return false;
		}
	}

}
