/*
 * Imports user-chosen notice files, in XML or text form, into documents of the current
 * organisation. init turns the configuration element into a map from file-name pattern to
 * DocTypeXMLCfg. importDoc then runs the file dialog and links each chosen file to a config
 * through preparefileImportMap. It runs the configured and name checks in prepareTable and shows
 * the results, and passes the confirmed files to realImport. For each file, importFile copies it
 * into a temp folder and builds a transport description, and createDoc stores a document with both
 * attachments, fill results, destinations and attributes. realImportFilesCfg, fileProperty, ip and
 * show_messag are set during importDoc, so the per-file methods rely on it having run first.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.DOMTools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

/**
 * init must run before importDoc, because importDoc reads DocTypeXMLCfgMap, which only init fills;
 * importDoc in turn sets the progress indicator, message helper and per-run maps that the other
 * methods use.
 */
public class MNSBNoticeImport implements IImport {
	
	/**
	 * Element and attribute names read with getValueByStax when createDescription builds the
	 * transport description: the code attribute comes from ROOT_ELEM, the notice and guarantee
	 * numbers from UVED_PROV_OSV_ELEM, all matched without regard to case.
	 */
	public static final String UVED_PROV_OSV_ELEM = "УведПравОсв";
	public static final String ROOT_ELEM = "Документ";
	public static final String NUM_UVED_ATTR = "НомУвед";
	public static final String NUM_GARANTEE_ATTR = "НомГар";
	public static final String CODE_NO_ATTR = "КодНО";
	/**
	 * Fixed name of the description file in the temporary directory, so every imported file reuses
	 * the same path and fileAttachCreate deletes the previous copy first.
	 */
	public static final String DESCRIPTION_FILE_NAME = "TR_FVBG.xml";

	public long timeStart;
	
	/**
	 * Карта соотношения отчётов и их навваний.
	 */
	private final Map<String, String> typeReportsMap = new HashMap<String, String>(1);
	
	/**
	 * Представляет из себя соотношения между шаблоном файла и его конфигурацией.
	 * Где шаблон задает шаблон определения источника файлов, а конфигурация содержит все настройки
	 * для правильной его обработки.
	 */
	private Map<String, DocTypeXMLCfg> DocTypeXMLCfgMap;
	
	/**
	 * Список файлов, прошедших проверку и реально используемых для построения документа.
	 */
	private Map<String, DocTypeXMLCfg> realImportFilesCfg;
	
	/**
	 * Путь до файла по умолчанию.
	 */
	public static String importPath = new StringBuffer(System.getProperty("user.dir")).append("\\Import").toString();
	
	/**
	 * Имя временной папки для импорта
	 */
	public String tmpPath = "IMPORT";
	
	/**
	 * Кодировка файла
	 */
	public String coding = "Cp866";
	
	/**
	 * Кодировка файла содержащего описание обрабатываемых данных
	 */
	public String coding_info;
	
	
	/**
	 * счётчик прикреплений с таким типом
	 */
	public int attachCount;
	
	public AttachCount count_;
	
	/**
	 * Год в идентификаторе документа
	 */
	public String year;
	
	/**
	 * ProgressIndicator - для сообщений о ходе процесса импорта
	 */
	public IProgressIndicator ip;
	
	/**
	 * Переменная количества созданных документов
	 */
	public int docCounter = -1;
	
	/**
	 * Key импорта для свойства пути до файла в конфигурационном файле 
	 */
	private static final String PROP_PATH_KEY = "Path";
	
	/**
	 * Тип прикрепления для описания файла
	 */
	public static String exchDescrAttachType = "MNSОписание файла обмена";
	
	/**
	 * показывает ошибку и пишет ее в лог
	 */
	public ShowMessage show_messag;
	
	/**
	 * Наименование типа прикрепления для загруженных файлов
	 */
	private static final String attachTypeDefault = "MNSуведомление";
	
	/**
	 * Наименование проверки правильности ИНН
	 */
	public String CHECK_INN_FLAG = "Проверка ИНН";
	
	/**
	 * Наименование проверки правильности кода НО
	 */
	public String CHECK_KODENO_FLAG = "Проверка кода НО";
	
	/**
	 * Наименование проверки наличия доверенности
	 */
	public String CHECK_DOV_FLAG = "Проверка наличия доверенности";
	
	/**
	 * Наименование проверки заполнения полей ФЛ уполномоченного представителя.
	 */
	public String CHECK_FIO_FLAG = "ФИО ФЛ уполномоченного представителя";
	
	/**
	 * Карты по свойствам ReportFileProperty для каждого файла обрабатываемого в модуле
	 */
	private HashMap<String, ReportFileProperty> fileProperty;

	/**
	 * Builds DocTypeXMLCfgMap from the configuration element; a missing configImportFile attribute
	 * makes init throw.
	 */
	public void init(Element xnode) throws Exception {
		prepareDocTypeXMLCfg(xnode);
	}

	/**
	 * Returns the number of documents created; it is 0 when the user limit is exceeded, no file is
	 * chosen, no file survives preparation or none is confirmed, while cancelling the file dialog
	 * throws EUserCancelled instead.
	 */
	public int importDoc(IProgressIndicator pi) throws Exception {
		// Reset on each run so ReportFileProperty entries from an earlier import never reach the
		// new result table.
		fileProperty = new HashMap<String, ReportFileProperty>();
		
		show_messag = new ShowMessage(pi);
		
		// The licence check is fed the count of unlocked users; the message shows getLicensCount()
		// minus one as the permitted number.
		if(!HashUtils.getInstance().checkHash(getUsersSize())) {
			show_messag.showYes("Превышено число пользователей, больше "+Integer.toString(HashUtils.getInstance().getLicensCount()-1));
			return 0;
		}
		// Must be set before preparefileImportMap, prepareTable and realImport, which all report
		// progress through ip.
		ip = pi;
		
		// Refreshes the static importPath from the per-user config so the file dialog opens in the
		// last used directory.
		getImportPath();		

		RepSelectFiles repSelectFiles = new RepSelectFiles(ip.getParentComponent());
		repSelectFiles.init(importPath, DocTypeXMLCfgMap);
		// invokeAndWait runs the selection dialog on the Swing event thread and blocks until it
		// finishes, so flist is read only afterwards; a null list means the user cancelled.
		SwingUtilities.invokeAndWait(repSelectFiles);
		File[] flist = repSelectFiles.flist;
		if(flist == null) throw new EUserCancelled();
		// Progress is first sized at four units per file; prepareTable and realImport resize it
		// for their own stages.
		ip.setSize(flist.length*4);
		if (flist.length == 0) return 0;
		// The directory of the first chosen file becomes the next default and is saved even if
		// nothing is imported later.
		setImportPath(flist[0].getParent());
		
		// Подготовка массива для импорта
		preparefileImportMap(flist);
		
		try {
			// Формируем таблицу с файлами для проверки
			Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);
			for (String key : preparedFilesMap.keySet()) {
				if (realImportFilesCfg.containsKey(key))
					continue;
				else
					realImportFilesCfg.remove(key);
			}
			// prepareTable skips read-only files, so this map can be empty even though files were
			// chosen.
			if (preparedFilesMap.isEmpty()) {				
				return 0;
			}
			ResultImportTable showtable;
			Window parent = UITools.getComponentOwner(ip.getParentComponent());
			// The result window needs an owner of the right Swing type; any owner that is not a
			// JFrame is cast to JDialog.
			if(parent instanceof JFrame)
				showtable = new ResultImportTable((JFrame)parent, realImportFilesCfg, preparedFilesMap, ip, fileProperty);
			else
				showtable = new ResultImportTable((JDialog)parent, realImportFilesCfg, preparedFilesMap, ip, fileProperty);
			// Size and position of the result window are restored from and saved back to the
			// session state under the key ResultImportTable, so they carry over between runs.
			Properties state = Session.getSession().getStateHolder();
			showtable.restoreState(state, "ResultImportTable");
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();		
			
			int dx = showtable.getWidth();
			int dy = showtable.getHeight();		
			showtable.setSize(dx, dy);
			// Centres the window: on a 1920x1080 screen an 800x600 window lands at x = 560, y =
			// 240.
			int x = (screenSize.width - dx) / 2;
			int y = (screenSize.height - dy) / 2;
			showtable.setLocation(x, y);
			showtable.setVisible(true);
			// Runs once setVisible returns, the same point at which the confirmed file list is
			// read below.
			showtable.saveState(state, "ResultImportTable");
			
			// имена файлов, которые соответствуют формату и признанны пользователем
			List<File> filesForImport = showtable.getImportedFilesList();
			// If the window fails with an IOException, 0 is returned.
			if (filesForImport != null && filesForImport.size() > 0) {
				docCounter = realImport(filesForImport);
			} else {
				docCounter = 0;
			}
		} catch (IOException ioe) {
			// Only an IOException is mapped to 0 here; other exceptions, such as EUserCancelled
			// raised in prepareTable, leave importDoc.
			docCounter = 0;
			CommonUtils.logMessage("Ошибка запуска результирующего окна отображаения", ioe, true);
		}		
				
		
		return docCounter;
	}
	
	/**
	 * Keeps the current importPath unless the per-user config holds a non-empty Path that exists
	 * on disk; a missing or unreadable config file is silently ignored.
	 */
	public void getImportPath() {
		File fileName = getDefaultPathFileName();
		try {
			ConfigProp conf = new ConfigProp(fileName.getPath());
			String path = conf.getProperty(PROP_PATH_KEY);
			if (path == null || path.length() == 0)
				return;
			if (!new File(path).exists())
				return;
			importPath = path;
		} catch (IOException e) {
		}
	}
	
	/**
	 * Handles one confirmed file and returns false on a per-file failure so realImport can
	 * continue; a failed copy into the temp folder throws instead and ends the whole run.
	 */
	private boolean importFile(File file) throws Exception {
		// Импорт документа
		
		File currentFileIn;
		
		try {
		    currentFileIn = FileUtil.unSetReadOnlyFile(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Both parsers are created for every file and passed on to createDoc together.
		MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
		
		MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);
		
		if(!FileUtil.checkAccessRights(currentFileIn))
    	{
    		show_messag.showYes("Ошибка открытия файла: \" "+currentFileIn.getName()+"\" (Файл имеет атрибут только для чтения)");
    		return false;
    	}
		
		String fileAttachName_ = currentFileIn.getName(); // имя прикрепления
		
		// Precondition: the file name must be a key of realImportFilesCfg, which
		// preparefileImportMap filled from the configured patterns.
		DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(fileAttachName_); // получаем для него соответствующую конфиргурацию
		
		AttachCount count_ = null;
		
		String fileAttachName; // итоговое имя файла прикрепления
		
		// по конфигурации решаем, нужно ли менять имя файла, если да, то делаем это
		if(xmlcfg.isChangeName()) {
			// The year comes from the ИдДок: line through getYear, using the encoding from the
			// config.
			String year = getYear(currentFileIn, xmlcfg.getCoding()); // получаем год для идентификатора документа
			
			// The counter is keyed by document type, current organisation system name and year;
			// setCount is called before getCount is read.
			count_ = new AttachCount(xmlcfg.getDocType(), Session.getSession().getCurrentOrg().getSystemName(), year); // создаём счетчик для прикрепления
			count_.setCount();
			
			int attachCount = Integer.parseInt(count_.getCount()); // цифра для имени прикрепления
			
			int countNumber = 3; // количество цифр для простого формата xml
			int cutCount = 3; // количество последних цифр для имени
			
			// проверяем последние 3 цифры в имени на числовой формат
			boolean newFormat = false;
			
			try{
				// A name ending in three digits keeps the old naming: the last 3 characters become
				// a 3-digit counter, e.g. REP123 with counter 7 gives REP007. Any other ending,
				// such as an extension, throws NumberFormatException and selects the new naming.
				String buff = fileAttachName_.substring(fileAttachName_.length()-3);
				Integer.parseInt(buff);
			} catch(NumberFormatException ex) {
				newFormat = true;
			}
			
			// если новый формат
			if(newFormat) {
				// New naming drops the last 10 characters and appends a 6-digit counter plus the
				// original 3-character extension: REPORT_123456.xml (17 characters) with counter 7
				// becomes REPORT_ + 000007 + .xml; the name needs at least 10 characters for this
				// path.
				countNumber = 6;
				cutCount = 10;
			}
			
			String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');
			
			fileAttachName = fileAttachName_.substring(0, fileAttachName_.length()-cutCount)+endFileName;
			
			// если новый формат, то дописываем расширение исходного файла
			if(newFormat) {
				fileAttachName = fileAttachName+"."+fileAttachName_.substring(fileAttachName_.length()-3);
			}
		}
		else {
			fileAttachName = fileAttachName_;
		}
		
		Log.warn("Текущий файл: " + currentFileIn);

		// временный путь
		String courPath = System.getProperty("user.dir");
		// создаем файл для прикрепления
		File fileAttach = fileAttachCreate(courPath + File.separator + xmlcfg.getTmpPath(), fileAttachName);
		
		// The copy lands under the working directory's tmpPath folder with the final attach name;
		// an IOException here is rethrown and stops realImport for the remaining files.
		try {// переносим файл из источника во временный
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {  // ошибка переноса файла или его создания
			Log.error("Операция прервана.", ioe);
			throw new Exception("Операция прервана");
		}
		
		File description;
		
		try {
			// The description is read from the source file, not from the renamed copy.
			description = createDescription(currentFileIn);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}
		
		try {
			// When createDoc returns false both temp files are removed here; when it throws, they
			// are left in place and only the error is logged.
			if (!createDoc(description, fileAttach, xmlcfg, count_, mns_txt_parser, mns_xmlparser, currentFileIn.getName())) {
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

		// Reached only after createDoc succeeds: the source and its temp copy are deleted, so the
		// file is no longer offered from its folder.
		currentFileIn.delete();
		fileAttach.delete();
		
		return true;
	}
	
	/**
	 * Counts only files that import successfully; progress advances for every file, failed ones
	 * included.
	 */
	public int realImport(List<File> flist) throws Exception {
		
		ip.setProcessedInfo("Импорт файлов");
		ip.setSize(flist.size());
    	int cntFiles = 0;
    	int fileIdx = 0;
    	
    	// перечисление файлов, которые признаны для импорта
    	for(File file : flist) {
    		
    		if(importFile(file)) cntFiles++;
    		
    		// Наполняем ProgressIndicator
    		ip.setProgress(++fileIdx);
    	}
    	return cntFiles;
	}
	
	/**
	 * An existing file is deleted and not recreated, otherwise an empty file is created; either
	 * way callers then write their content to the returned path.
	 */
	public static File fileAttachCreate(String path, String name) throws IOException {

		File file = new File(path, name);
		if (file.exists())
			file.delete();
		else
			file.createNewFile();

		return file;
	}
	
	/**
	 * Вытягиваем год из файла
	 * @param fileRead - файла
	 * @param coding - кодировка
	 * @throws Exception - в случае ошибки файла, выкидывает ошибку.
	 * @return возвр. год из файла
	 */
	public String getYear(File fileRead, String coding) throws Exception {
		
		// Reads the whole file and keeps the year from the last ИдДок: line; a file without such a
		// line yields an empty string.
		String year = "";
		
		FileInputStream fis = new FileInputStream(fileRead);
		BufferedReader print_read;
		try {
			print_read = new BufferedReader(new InputStreamReader(fis, coding));
		} catch (Exception e) {
			// If the reader cannot be built, for example for an unknown encoding name, the stream
			// is closed here because no reader exists to close it.
			fis.close();
			throw e;
		}
		
		try {
			String s;
			
			while((s = print_read.readLine()) != null)
			{
				// если строка инициализация
				if((s.length() > 6) && (s.substring(0, 6).equalsIgnoreCase("ИдДок:")))
				{
					// The prefix is matched without regard to case and the line must be longer
					// than 6 characters. With the colon at index 5, the year is taken from indices
					// 29 and 30, so the line needs at least 31 characters or the method throws.
					int beginindex = s.indexOf(":") + 24;
					
					if(s.length() >= beginindex+2) {
						year = s.substring(beginindex, beginindex+2);
					}
					else {
						throw new Exception("Идентификатор документа в файле заполнен неверно !");
					}
				}
			}
		} finally {
			print_read.close();
		}
		
		return year;
	}
	
	/*
	 * Функция достает данные и вписывает их в таблицу
	 * */
	/**
	 * Заполнение таблицы документов
	 * 
	 * @param infillParam - настройки наполнения конкретной таблицы
	 * 
	 * @throws Exception 
	 */
	public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) throws Exception {		
		
		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		
		InFillDocTableProcedureXML proc;
		try {
		    // The class named in the config is loaded by reflection and needs a public no-argument
		    // constructor; any exception is rethrown unchanged so createDoc can delete the
		    // document.
		    proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
		    proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
		    proc.execute();
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Unlike the table variant, a failure is logged here and wrapped in a RuntimeException;
	 * createDoc catches it and deletes the document it has already saved.
	 */
	public void infillDocFields(String docTypeName, Doc doc, InFillDocHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) {

		Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
		
		InFillProcedureXML proc;
		try {
			proc = (InFillProcedureXML) Class.forName(infillParam.getClassName())
					.newInstance();
			proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
			proc.execute();
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Only users that are not locked are counted; importDoc checks this number against the
	 * licence.
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		List<User> users = Session.getCoreManager().getUserManager().getUserList();
		for (User user : users)
			if (!user.isLocked())
				count++;
		return count;
	}
	
	/**
	 * Saves the document once before the fill procedures run and again after naming, destinations
	 * and the description attachment are set. If a fill procedure or the extended attributes fail,
	 * the saved document is deleted before rethrowing. It returns true whenever it does not throw.
	 */
	public boolean createDoc(File description, File fileAttach, DocTypeXMLCfg xmlcfg, AttachCount count_, MNSParser parser, MNSXMLParser xmlParser, String originalFileName) throws Exception {
		// формируем данные для БД (тип документа)
		
		DocType _docType;
		try {
			_docType = Session.getCoreManager().getDocTypeManager().getType(xmlcfg.getDocType());
		} catch (Exception e) {
			throw new Exception("Ошибка получения типа документа (" + count_ + ")", e);
		}
		LocalOrg org = Session.getSession().getCurrentOrg();
		// The same package id is written into both the data attachment and the description
		// attachment.
		String packageId = MNSUUIDFactory.getID();

		DocAttach newDoc_docAttach = MNSUtils.getDocAttach(xmlcfg.getFileAttacheType(), true);
		newDoc_docAttach.setDataFile(fileAttach);
		// The data attachment keeps its source while the description attachment below sets
		// removeSource to true; importFile deletes fileAttach itself after success.
		newDoc_docAttach.setRemoveSource(false);
		newDoc_docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
		newDoc_docAttach.getData().setTextParam("PACKET_ID", packageId);
		
		Doc doc = DocumentFactory.getInstance().createDocument(_docType);
		doc.setOrg(org);
		
		try {
			// Runs the New fill group on the content before attachments are added; a
			// FileNotFoundException from it is wrapped with its own message.
			FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
		} catch (FileNotFoundException e) {
			throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
		}

		doc.getContent().getAttaches().addAttach(newDoc_docAttach);
		
		DocumentFactory.getInstance().saveDocument(doc);
		
		// Fill procedures run in config order; the first failure deletes the document and skips
		// the rest, including the table procedures.
		if(!xmlcfg.getInfillDoc().isEmpty())
			try {
				for(InFillDocHolder infillParameters : xmlcfg.getInfillDoc()) {
					infillDocFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		
		if(!xmlcfg.getInfillTable().isEmpty())
			try {
				for(InFillDocTableHolder infillParameters : xmlcfg.getInfillTable()) {
					infillDocTableFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		
		// установливаем имя документа
		if (xmlcfg.isTypeReport5x()) {
				String knd = MNSUtils.getParameter(fileAttach, "КНД", null);
				String nameByKnd = getNameByKnd(knd);
				if(nameByKnd!=null) {
					doc.setName(nameByKnd);
				}
		} else if(doc.getField("AttachmentType").getValue().equalsIgnoreCase("MNS_BO")) {
			StringBuffer sb = new StringBuffer();
			IDocTable docTable = doc.getContent().getTable("Table_MNSDocs");
			for(int i = 0; i < docTable.getRowCount(); i++) {
				ITableRow tableRow = docTable.getRow(i);
				String value = (String) tableRow.getValue("TDL_DECL_NAME");
				if(sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(value);
			}
			
			// Example: three 100-character names joined by two newlines give 302 characters, so
			// only the first 255 are kept.
			if(sb.length()>255) {
				doc.setName(sb.substring(0, 255));
			}
			else {
				doc.setName(sb.toString());
			}
		} else {
			doc.setName(doc.getType().getName());
		}
			
			
		// установка обработчика
		List<DocDestination> dest = MNSUtils.getDestination(doc);
		
		if (dest != null && dest.size() > 0) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
		} else if (ExchangeUtil.isMainOrg()) {
			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
		}
		
		// добавляем вложение с дескриптором файла
		DocAttach newDoc_docAttachInfo = MNSUtils.getDocAttach(xmlcfg.getInfoAttacheType());
		newDoc_docAttachInfo.setDataFile(description);
		newDoc_docAttachInfo.setRemoveSource(true);
		newDoc_docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
		newDoc_docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
		newDoc_docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
		doc.getContent().getAttaches().addAttach(newDoc_docAttachInfo);

		// установливаем имя документа после добавления вложения
		if(doc.getName() == null || doc.getName().matches("\\s*")) {
			doc.setName(xmlcfg.getDocTypeDescription());
		}
		
		doc.setImported(true);
		DocumentFactory.getInstance().saveDocument(doc);
		
		// установка расширенных свойств
		try {
			
			// Uses the renamed attach file name, not the original one, and needs the DBID from the
			// save above.
			setExtendedDocAttributes(doc, fileAttach.getName());
			
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}

		List<String> idDocs = new ArrayList<String>(1);
		// прицепляем ID файла
		for(int i=0; i < xmlParser.getDocPayersSize();i++) {
			String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
			if(docid!=null && !docid.equals("") && !idDocs.contains(docid)) {
				IdDoc.setIDFile(doc.getDBID(), docid);
				idDocs.add(docid);
			}
		}
		return true;
	}
	
	/*
	 * Загрузка данных из файла отчетов
	 */
	public void loadTypeReports() throws IOException {
		// отчистка карты
		if(!typeReportsMap.isEmpty()) {
			typeReportsMap.clear();
		}
		
		// Relative path, resolved against the working directory and read as Windows-1251.
		File file = new File("Nalog/knd_names.txt");
		String buff;
		
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"));
		
		while((buff = br.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(buff, "=");
			
			// StringTokenizer skips empty tokens, so lines like "=B" or without '=' are skipped;
			// with more '=' only the first two tokens count, e.g. A=B=C maps A to B.
			if(st.countTokens() <= 1) continue;
			
			typeReportsMap.put(st.nextToken(), st.nextToken());
		}
		
		br.close();
	}
	
	/*
	 * Получение имени типа прикрепления по КНД.
	 */
	public String getNameByKnd(String knd) {
		// Returns null for an unknown code or when loadTypeReports has not filled the map;
		// createDoc then leaves the name unchanged.
		return typeReportsMap.get(knd);
	}

	public File createDescription(File formFile) throws Exception {
		// Each value comes from its own StAX pass over formFile and is null when absent. The
		// values go with the description file path to MNSBankNoticeTransportDescription, whose
		// createAttach returns the file used as the description attachment.
		MNSBankNoticeTransportDescription bankNotice = new MNSBankNoticeTransportDescription(
				getValueByStax(ROOT_ELEM, CODE_NO_ATTR, formFile), 
				getValueByStax(UVED_PROV_OSV_ELEM, NUM_UVED_ATTR, formFile),
				getValueByStax(UVED_PROV_OSV_ELEM, NUM_GARANTEE_ATTR, formFile), 
				fileAttachCreate(CFile.getTmpDirectory().getPath(), DESCRIPTION_FILE_NAME));
		return bankNotice.createAttach();
	}
	
	public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", filename);
		// Keyed by the document's DBID, so the document must already be saved.
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
	}
	
	/**
	 * Подготовка списка файлов и компиляция их в таблицу
	 * 
	 * @param flist - список файлов
	 * @throws Exception
	 */
	public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
		
		ip.setProcessedInfo("Подготовка списка файлов для отображаения");
		ip.setSize(flist.length);
		
		int i;
		
		String fileSize, fileDate;
		File currentFileIn;
		Map<String, FileAttributeHolder> fileAttr = new HashMap<String, FileAttributeHolder>(1);
		SimpleDateFormat formatter1 = null;
		
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
        String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());
		
		for(i = 0; i < flist.length; i++) {
			
			currentFileIn = flist[i];
			// размер файла в байтах
			fileSize = (new BigDecimal(currentFileIn.length())).setScale(0,4).toString() + " (байт).";
			formatter1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			fileDate = formatter1.format(new Date(currentFileIn.lastModified()));
			
			// Size and date are taken from the chosen file before this call; the checks below use
			// the file returned here.
			currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);
			
			if(!FileUtil.checkAccessRights(currentFileIn))
	    	{
	    		show_messag.showYes("Ошибка открытия файла: \" "+currentFileIn.getName()+"\" (Файл имеет атрибут только для чтения)");
	    		continue;
	    	}
			
			// The config found by name supplies the checks; every file here must have been matched
			// by preparefileImportMap.
			DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(currentFileIn.getName());
			MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
			
			MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);
			
			ReportFileProperty reportFileProperty = getReportFileProperty(currentFileIn, xmlParser, txtParser);
			Map<String, String> fileCheckErrors = new HashMap<String, String>(1);
			// When no checks are configured, the error map starts empty and only the name checks
			// below can add errors to it.
			if (!xmlcfg.getChecks().isEmpty())
				fileCheckErrors = checkProc(xmlcfg.getChecks(), currentFileIn, xmlParser, txtParser);
			
			// Stored for every readable file whatever the check results, keyed by name for the
			// result table.
			fileProperty.put(currentFileIn.getName(), reportFileProperty);
			
			// Проводит ставнение ИНН организации (результатом будет TRUE или FALSE
			boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN);
			
			// Проводит ставнение кода НО организации (результатом будет TRUE или FALSE
			boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);
			
			// The pass flag is true only when no check, name checks included, added an error; the
			// holder keeps the File from flist rather than the one returned by unSetReadOnlyFile.
			fileAttr.put(currentFileIn.getName(), 
						new FileAttributeHolder(flist[i], fileCheckErrors==null || fileCheckErrors.isEmpty(), 
								fileDate, fileSize,
								checkOriginalFileName(currentFileIn.getName(), fileCheckErrors), isINNCheck, isCodeNOCheck));
			
			// EUserCancelled thrown here is not caught by importDoc, which handles only
			// IOException.
			ip.checkCancelled(); //throws EUserCancelled if operation was cancelled by user
			ip.setProgress(i);
		}
		return fileAttr;
	}
	
	/**
	 * Выволяет сравнение код НО имени файла с реальным
	 * 
	 * @param currentFileIn - файл для проверки
	 * @param fileCheckErrors - карта ошибок
	 * @return - результат проверки (TRUE если правильный код, FALSE если неправильный)
	 */
	public boolean checkCodeNO(File currentFileIn, Map<String, String> fileCheckErrors) {
		// Passes only when the code parsed from the file name equals the system name of a cached
		// external organisation; an empty code, no match or a database error during the lookup all
		// fail.
		boolean result = false;
		
		String fileCodeNo = MNSUtils.getNOCodeFromFileName(currentFileIn.getName());
		
		if (fileCodeNo.length() == 0) {
			result = false;
			fileCheckErrors.put(CHECK_KODENO_FLAG, "Не найден Код Налогового органа в имени файла");
		} else {
			try {
				ExternalOrg org;
				for (Iterator<ExternalOrg> iterator = ExchangeUtil.getCacheExternalOrg().iterator(); iterator.hasNext();) {
					org = iterator.next();
					if (org.getSystemName().equals(fileCodeNo)) {
						result = true;
						break;
					}
				}
			} catch (EDBException ex) {
					Log.error("Ошибка проверки кода НО", ex);
			}
			
			if (result == false) {
					fileCheckErrors.put(CHECK_KODENO_FLAG, "В имени файла указан не зарегистрированный в программе код налогового органа: "+fileCodeNo+"!");
			}
		}
		
		return result;
	}
	
	/**
	 * Выволяет сравнение ИНН имени файла с реальным
	 * 
	 * @param currentFileIn - файл для проверки
	 * @param fileCheckErrors - карта ошибок
	 * @return - результат проверки (TRUE если правильный ИНН, FALSE если НЕправильный)
	 */
	public boolean checkInn(File currentFileIn, Map<String, String> fileCheckErrors, String localOrgInn) {
		// Exact string comparison of the INN parsed from the file name with the organisation's
		// INN; an empty INN in the name fails with its own message.
		boolean result = false;
		
		String innFromFileName = MNSUtils.getInnFromFileName(currentFileIn.getName());
		
			if (innFromFileName.length() == 0) {
					result = false;
					fileCheckErrors.put(CHECK_INN_FLAG, "Не найден ИНН в имени файла");
			} else {
					
					// проверить полученный ИНН с ИНН организации
					if (innFromFileName.equals(localOrgInn)) {
						result = true;
					}
					
					if (result == false) {
						fileCheckErrors.put(CHECK_INN_FLAG, "ИНН в имени файла: "+innFromFileName+" не соответствует ИНН организации");
					}
			}
		
		return result;
	}
	
	/**
	 * Проверяет имя файла на соответствие оригинальном формату (полученный от ФНС)
	 * 
	 * @param fileName - имя файла
	 * @param fileCheckErrors - карта ошибок импорта
	 * @return
	 */
	private boolean checkOriginalFileName(String fileName, Map<String, String> fileCheckErrors) {
		// Returns false only when some error message contains импортировался ранее and the
		// upper-cased name has no .TXT; e.g. REP.xml flagged that way gives false, REP.txt gives
		// true.
		boolean isOrignal = true;
		Set<String> keySet = fileCheckErrors.keySet();
		for (String keyValue : keySet) {
			if (fileCheckErrors.get(keyValue).lastIndexOf("импортировался ранее") != -1) {
				if (fileName.toUpperCase().lastIndexOf(".TXT") == -1)
					isOrignal = false;
			}
		}
		
		return isOrignal;
	}
	
	
	/**
	 * Выполняет настроенные проверки для файла
	 * 
	 * @param checkList - перечень проверок для файла
	 * @param currentFileIn - текущий проверяемый файл
	 * @param xmlParser - разборщик XML файла
	 * @param txtParser - разборщик текстового файла
	 * @return
	 */
	public Map<String, String> checkProc(List<CheckHolder> checkList, File currentFileIn, MNSXMLParser xmlParser, MNSParser txtParser) {
		
		// Structure check first: a text file needs a txtParser, an XML file an xmlParser with
		// non-null payers. A failure returns at once with one structure error and skips the
		// configured checks, while an exception here is only logged and the checks still run.
		Map<String, String> errorsMap = new HashMap<String, String>(1);
		
		// проверка структуры файла
		try {
			if(!MNSUtils.isXMLFile(currentFileIn)) {
				if(txtParser == null) {
					errorsMap.put("Проверка структуры файла:", "Структура файла"+currentFileIn+"нарушена");
					return errorsMap;
				}
			}
			else {
				if (xmlParser == null) {
					errorsMap.put("Проверка структуры файла:", "Структура файла"+currentFileIn+"нарушена");
					return errorsMap;
				}
				else {
					if(null == xmlParser.getPayers()) {
						errorsMap.put("Проверка структуры файла:", "Структура файла"+currentFileIn+"нарушена");
						return errorsMap;
					}
				}
			}
		} catch (Exception ex) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
		}
		
		for (CheckHolder checkParameters : checkList) {
			ip.setProcessedInfo(checkParameters.getName());
			
			// имя проверки
			String checkName = checkParameters.getName();
			
			Log.info("Запущена процедура проверки: " + checkName);
			
			CheckProcedure proc;
			try {						
				// Each check class is loaded by name and needs a no-argument constructor;
				// initAttachName is called before init.
				proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();				
				proc.initAttachName(currentFileIn.getName());				
				proc.init(currentFileIn, checkParameters.getCheckElement(), ip, txtParser);
				
				// If check throws, error keeps this empty string, which is not null, so the check
				// is still recorded with an empty message; only a null return counts as passed.
				String error = "";
				try {
					error = proc.check();
				} catch (Exception ex) {
					CommonUtils.logMessage("Возникла ошибка при проверке файла " + currentFileIn + "\nИмпорт будет продолжен", ex, true);
				}
				if (error != null)
					errorsMap.put(checkName, error);
				
			} catch (Exception ex) {
				CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
				// A failure to load or initialise a check records its message and stops the
				// remaining checks for this file.
				StringBuffer msg = new StringBuffer("Ошибка при выполнении процедуры проверки: ").append(ex.getMessage());
				errorsMap.put(checkName, msg.toString());
				return errorsMap;
			}
		}
		return errorsMap;
	}
	
	/**
	 * Создаёт карту соответствия конфигурации импорта и файлов указанных пользователем на этапе выбора
	 * 
	 * @param files - список файлов для проверки и зачитывания настроек импорта
	 */
	private void preparefileImportMap(File[] files) {
		
		// Every chosen name is tested against every pattern with String.matches, so the whole name
		// must match; when several patterns match, the last in HashMap order wins, and unmatched
		// files get no entry.
		ip.setProcessedInfo("Подготовка к импорту");
		
		// With no configs it returns before realImportFilesCfg is replaced, leaving whatever an
		// earlier run stored.
		if (DocTypeXMLCfgMap.isEmpty()) {
			return;
		}
		
		// подготовка к проверкам
		realImportFilesCfg = new HashMap<String, DocTypeXMLCfg>(1);
		int fSize = files.length;
		
		String fName, pattern;
		
		for (int i = 0; i < fSize; i++) {
			fName = files[i].getName();
			for (Iterator<String> iterator = DocTypeXMLCfgMap.keySet().iterator(); iterator.hasNext(); ) {
				pattern = iterator.next();
				if (fName.matches(pattern)) {
					realImportFilesCfg.put(fName, DocTypeXMLCfgMap.get(pattern));
				}
			}
			ip.setProgress(i);
		}
	}
	
	/**
	 * Получение конфигурационного файла импорта 
	 * 
	 * @param configImportFile - путь к файлу конфигурации импорта
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	protected Element getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {
		// A relative configImportFile path resolves against the working directory.
		Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
		return xdoc.getDocumentElement();
	}
	
	/**
	 * Метод получения конфигурции
	 * 
	 * @param node - XML элемент конфигурации
	 * @throws Exception -
	 */
	private void prepareDocTypeXMLCfg(Element node) throws Exception {
		
		// Rebuilt from scratch on each init call.
		DocTypeXMLCfgMap = new HashMap<String, DocTypeXMLCfg>(1);
		
		NodeList nodez = node.getChildNodes();
			
			// Root attributes are shared by every entry: coding, description coding and tmpPath go
			// into each DocTypeXMLCfg, and a non-empty mainDocType replaces the element name as
			// document type.
			String mainDocType = node.getAttribute("mainDocType"); 
			String attachType = node.getAttribute("attachtype");
			String infoAttachType = node.getAttribute("infoattachtype");
			String infoattachcoding = node.getAttribute("infoattachcoding"); //кодировка файла содержащего описание обрабатываемых данных
			String tmpPath = node.getAttribute("tmpPath");
			String coding = node.getAttribute("coding");
			for (int i = 0; i < nodez.getLength(); i++) {
				Node nd = nodez.item(i);
				String nName = nd.getNodeName();
				
				// Text and comment children have no attributes and are skipped. For each element
				// child, every descendant with the same tag is processed, so a tag that appears
				// several times is handled once per appearance, and the last write for a pattern
				// wins.
				if (nd.getAttributes() != null) {
					NodeList nodes = node.getElementsByTagName(nName);
					int nodelen = nodes.getLength();
					
					// pattern is set only when filemask exists and otherwise keeps its previous
					// value, so an element without filemask is stored under the preceding
					// element's mask, or under null for the first.
					String pattern = null;
					
					for (int j = 0; j < nodelen; j++) {
						Node el = nodes.item(j);
						NamedNodeMap attrs = el.getAttributes();
						
						// filetype must be present because it is read here without a null check;
						// the same value also becomes the doc type description.
						DocTypeXMLCfg xmlcfg = new DocTypeXMLCfg(coding, infoattachcoding, tmpPath, attrs.getNamedItem("filetype").getNodeValue());
						xmlcfg.setRealDocType(nName);
						
						// получаем шаблон файла
						if(attrs.getNamedItem("filemask") != null) {
							pattern = attrs.getNamedItem("filemask").getNodeValue();
							xmlcfg.setPattern(pattern);
						}
						
						// получаем конфигурационный файл настроек импорта
						String configImportFile = attrs.getNamedItem("configImportFile")==null ? null : attrs.getNamedItem("configImportFile").getNodeValue();
						
						// Throws with the map already holding the entries built so far.
						if (configImportFile == null || configImportFile.length() == 0) {
							throw new Exception("Файл конфигурации импорта для "+ nName + " не задан!");
						}
						
						if (mainDocType == null || mainDocType.length() == 0) {
							xmlcfg.setDocType(nName);
						}
						else {
							xmlcfg.setDocType(mainDocType);
						}
						
						if (attrs.getNamedItem("filetype") != null) {
							xmlcfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
						}
						
						xmlcfg.setFileAttacheType(attachType);
						xmlcfg.setInfoAttacheType(infoAttachType);
						if (attrs.getNamedItem("changeName") != null) {
							xmlcfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
						}
						if (attrs.getNamedItem("parseDoc") != null) {
							xmlcfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
						}
						if (attrs.getNamedItem("typeReport5x") != null) {
							xmlcfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));
						}
						
						// заполнение параметров импорта и проверок
						Element elemImport = getFileImport(configImportFile);
						xmlcfg.setInfillInfoMapParameters(elemImport);
						xmlcfg.setInfillMapParameters(elemImport);
						xmlcfg.setInfillTableMapParameters(elemImport);
						xmlcfg.setCheckMapParameters(elemImport);
 
						// помещение конфигурации в карту
						DocTypeXMLCfgMap.put(pattern, xmlcfg);
					}					
				}
			}
		
	}
	
	/**
	 * Метод установки пути по умолчанию 
	 * @param parent - путь
	 * @throws IOException -
	 */
	public void setImportPath(String parent) throws IOException {
		File fileName = getDefaultPathFileName();
		ConfigProp conf = new ConfigProp();
		// The saved ConfigProp is new and holds only the Path key.
		conf.setProperty(PROP_PATH_KEY, parent);
		conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
	}
	
	/**
	 * Формирует имя файла для путя по умолчанию
	 * @return
	 */
	public File getDefaultPathFileName() {
		// The file lives at ProfileDir/login name/defaultBNPath.cfg, so each user keeps a separate
		// last directory.
		String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);
        File propFile = new File(userProfilePath, "defaultBNPath.cfg");
        return propFile;
	}
	
	public String getAttachType() {
		return MNSBNoticeImport.attachTypeDefault;
	}
	
	public String getKno2FromNBOFile(File file) throws IOException {
		// The regex is chosen by isXMLFile, not by extension, and the captured 4 digits are
		// returned, or an empty string on no match. E.g. NO_ABC_1234_5678_x.xml gives 5678, and
		// O0123456789_012345678_11112222_x.txt gives 2222.
		String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
		String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$";
		String result = "";
		String pattern;
		
		if (MNSUtils.isXMLFile(file)) {
			pattern = patternVer45;
		} else {
			pattern = patternVer23;
		}
			
		Pattern pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(file.getName());
		if (matcher.matches())
			result = matcher.group(1);
		return result;
	}
	
	/**
	 * Collects INN, KPP and representative name parts for the result table. A parse error is
	 * logged and leaves unread fields null, and the payer count stays -1 when there is no suitable
	 * parser.
	 */
	private ReportFileProperty getReportFileProperty(File file, MNSXMLParser xmlParser, MNSParser txtParser) {
		
		String inn = null, kpp = null, firstName = null, lastName = null, patronymic = null;
		int docPayersSize = -1;
		
		try {
			if(!MNSUtils.isXMLFile(file)) {  // Если это не XML файл (текстовый формат *.txt)
				if(txtParser != null) {
					docPayersSize = txtParser.getDocPayersSize();
					// For text files the last payer's INN and KPP are kept, and the representative
					// name is split on commas: A,B,C gives last name A, first name B, patronymic
					// C, while fewer than three parts leave all three null.
					for (int payer_id = 0; payer_id < docPayersSize; payer_id++) {
						MNSPayer current_payer = txtParser.getMNSDocument().getPayers().get(payer_id);
						inn = current_payer.getINN();
						kpp = current_payer.getKPP();
						
						String fio = txtParser.getMNSDocument().getUPFIO(); // ФИО уполномоченного представителя
						
						if(fio != null) {
							String[] str = fio.split(",");
							if(str.length >= 3) {
								lastName = str[0];
								firstName = str[1];
								patronymic = str[2];
							}
						} 
					} 
				}
			} else {
				if(xmlParser != null) {
					inn = xmlParser.getINN();
					kpp = xmlParser.getKPP();
					firstName = xmlParser.getFirstNameUP();
					lastName = xmlParser.getLastNameUP();
					patronymic = xmlParser.getOtchestvoUP();
					
					docPayersSize = xmlParser.getDocPayersSize();
				}
			}
		} catch(Exception ex) {
			Log.error("Ошибка разбора файла отчетности", ex);
		}
		
		return new ReportFileProperty(inn, kpp, firstName, lastName, patronymic, MNSUtils.getNO2CodeFromFileName(file.getName()), docPayersSize);
	
	}
	
    /**
     * Возвращает значение атрибута первого найденного элемента с указанным именем
     * (null, если элемент или атрибут не найден).
     */
    public String getValueByStax(String elem, String attribute, File file)
            throws XMLStreamException, FileNotFoundException {

    	String result = null;
    	
    	XMLInputFactory factory = XMLInputFactory.newInstance();
    	// DTD support and external entities are switched off, so the file's DTD is not processed
    	// and no external resource is loaded.
    	factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    	factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    	FileInputStream in = new FileInputStream(file);
    	try {
    	XMLStreamReader  xmlStreamReader = factory.createXMLStreamReader(in);
    	
        XMLEventReader eventReader = factory.createXMLEventReader(xmlStreamReader);

        try {
        	loop: while (eventReader.hasNext()) {
        		
        		XMLEvent event = eventReader.nextEvent();
        		if (event.isStartElement()) {
        			
        			StartElement start = event.asStartElement();
        			// Local names are compared without regard to case, ignoring namespace
        			// prefixes; only the first matching element is examined, and the search stops
        			// there whether or not it has the attribute.
        			if (elem.equalsIgnoreCase(start.getName().getLocalPart())) {
        				
        				for(Iterator attrIterator = start.getAttributes(); attrIterator.hasNext();) {
        					
        					Attribute attr = (Attribute) attrIterator.next();
        					if (attribute.equalsIgnoreCase(attr.getName().getLocalPart())) {
        						result = attr.getValue().trim();
        						break loop;
        					}
        				}
        				// атрибут у первого найденного элемента отсутствует
        				break loop;
        			}
        			
        		}
        	}
        } finally {eventReader.close();}

        xmlStreamReader.close();
    	} finally {
    		try {
    			// The file stream is closed in this outer finally even when creating or reading
    			// the XML readers throws.
    			in.close();
    		} catch (IOException e) {
    		}
    	}
		
		return result;
	}
}
