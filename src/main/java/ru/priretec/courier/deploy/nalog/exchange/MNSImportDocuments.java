/*
 * Imports user-chosen files as documents of one configured type. init reads an XML configuration
 * element into flags, paths and encodings, and into four holder lists of check and fill
 * procedures, which are later created by reflection from class names. importDoc checks the
 * active-user limit, shows a file dialog and hands the chosen files to realImport. For each file,
 * realImport optionally renames it, parses it with a plain-text or XML parser, runs the checks,
 * copies it to tmpPath and calls createDoc to build, fill, address and save the document. The
 * parsers, the current doc, the attachment names and the exchange ID are instance fields shared by
 * these steps, so files are handled strictly one after another, and importDoc relies on init
 * having run first.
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
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.IMNSFileParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.ION501;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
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

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfo;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfoRegEx;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;
import ru.priretec.courier.deploy.util.IdFile;

/**
 * State lives in public fields that init sets once and realImport or createDoc overwrite for each
 * file. Helpers such as createAttach, the description builders and the period getters act on the
 * doc field rather than on a parameter, so they only make sense after createDoc has assigned it.
 */
public class MNSImportDocuments implements IImport{

	
   //параметры процедур проверки вхоящего файла из справочника configuration.xml
   public List<CheckHolder> checkMapParameters;
   //параметры процедур записи полей документа из справочника configuration.xml
   public List<InFillDocHolder> infillfieldMapParameters;
   //параметры процедур записи полей табличной части документа из справочника configuration.xml
   public List<InFillDocTableHolder> infillfieldTableMapParameters;
   //параметры процедур заполнения поля Info вложения из справочника configuration.xml
   public List<InFillDocHolder> infillinfoMapParameters;
   
   //парсер данных из вложения
   MNSParser mns_parser;
   //парсер xml документов
   MNSXMLParser mns_xmlperser;
   //тип документа ИФНС
   public boolean typeReport5x=false;
   //измение имени файла вложения
   public boolean changeName;
   //разбирать в парсере поля документа
   public boolean parseDoc;
   //автозаполнение документа   
   public boolean autoinfill;
   //путь поиска файла для импорта
   public String importPath;
   //путь сохранения файла вложения
   public String tmpPath;
   //маска имени файла для поиска
   public String filemask;
   //тип файла для поиска
   public String filetype;
   //кодировка файла
   public String coding="Cp866";
   /**
    * Second encoding handed to the info-fill procedures along with coding; init sets it from
    * infoattachcoding, or Windows-1251 when that attribute is blank.
    */
   public String coding_info;
   //имя файла вложения
   public String fileAttachName;  
   //имя файла вложения Info
   public String fileAttachName_info;

   /**
    * Counter value from count_, written as the numeric tail of the renamed file when changeName is
    * on.
    */
   public int attachCount;
   /**
    * Rebuilt for every file in realImport from doctype, the current organisation's system name and
    * year.
    */
   public AttachCount count_;
   /**
    * Two characters taken by getYear from the file's ДатаДок line; empty when no such line exists.
    */
   public String year;
   /**
    * Ссылка на созданный документ.
    */
   public Doc doc = null;
   
   //Индикатор прогресса
   public IProgressIndicator ip;
   //тип документа (из конфигурации) 
   public String doctype;
   //тип вложения
   public String attach;
   //тип вложения информационного файла
   public String attach_info;   
   //путь настройки обработки файлов
   private static final String PROP_PATH_KEY = "Path";   
   
   //добавлять ли расширения файлам вложений  обрабатываемым в нижнем регистре
   public boolean toLowerCaseExtention;
   
   
   /**
    * Attachment type used for the info and description attachments when init finds no
    * infoattachtype attribute.
    */
   public static final String ATTACH_TYPE_INFO = "MNSNotSignописание";
   /**
    * Names of document fields read when building description files and periods; the values must
    * use the dd.MM.yyyy pattern that createDescrAttach4ION parses.
    */
   public static final String DATE_BEG_ATTR = "DDB";
   public static final String DATE_END_ATTR = "DDE";
   public static final String CODE_OF_SERVICE = "cbService";
   public static final String CODE_OF_SERVICE_OFF = "cbServiceOFF";
   public static final String KNO = "kno";
   public static final String KNO2 = "kno2";
   
	/**
	 * ИД обмена для документа
	 */
   public String docExchangeID="";
   
   public static String docExchId;
   
   //Наименование нового буквенно-цыфрового реквизита
   public static String DATE_VIP_ATTR="DDVIP";
   
   //тип вложения по умолчанию
   private static final String attachTypeDefault = "MNSприложениеПисьма";
   
   //Диалог для выведения сообщений
   public ShowMessage show_messag;
   	/**
	   * @throws Exception 
	 */
   public void init(Element xnode) throws Exception{
       // DOM getAttribute returns an empty string for a missing attribute. So parseDoc and
       // autoinfill default to true unless set to "false" in any case, while changeName defaults
       // to false unless set to "true".
       parseDoc = !(xnode.getAttribute("parseDoc").equalsIgnoreCase("false"));
       changeName = (xnode.getAttribute("changeName").equalsIgnoreCase("true"));
       autoinfill =  !(xnode.getAttribute("autoinfill").equalsIgnoreCase("false"));
       doctype = xnode.getAttribute("doctype");
       attach = xnode.getAttribute("attachtype");
       attach_info = xnode.getAttribute("infoattachtype");
       // An absent attribute comes back as an empty string, so the length test is the branch that
       // normally applies the default.
       if (attach_info==null||attach_info.length()==0) attach_info=ATTACH_TYPE_INFO;
       // A path without ':' is treated as relative to the working directory; for example "IMPORT"
       // becomes user.dir + "/IMPORT".
       importPath = xnode.getAttribute("importPath");
       // A path without ':' is treated as relative to the working directory. For example "IMPORT"
       // becomes user.dir + "/IMPORT".
       if (importPath.indexOf(":")==-1) 
       	importPath = System.getProperty("user.dir")+File.separator+importPath;
       // tmpPath follows the same relative-path rule and is created here, so fileAttachCreate can
       // later make files in it without checking the folder.
       tmpPath = xnode.getAttribute("tmpPath");
       if (tmpPath.indexOf(":")==-1) 
       	tmpPath = System.getProperty("user.dir")+File.separator+tmpPath;
       createPath(tmpPath);
       // A blank or whitespace-only coding falls back to Cp866; getYear reads source files with
       // this value.
       coding = xnode.getAttribute("coding")==null||xnode.getAttribute("coding").trim().length()==0?"Cp866":xnode.getAttribute("coding");
       coding_info = xnode.getAttribute("infoattachcoding")==null||xnode.getAttribute("infoattachcoding").trim().length()==0?"Windows-1251":xnode.getAttribute("infoattachcoding");       
       filemask = xnode.getAttribute("filemask");
       filetype = xnode.getAttribute("filetype");
       // Lower-casing of extensions is on unless the attribute is "false" in any case.
       toLowerCaseExtention = !"false".equalsIgnoreCase(xnode.getAttribute("lowerCaseExtention"));
       // Each setter replaces its list, so calling init again drops the previous procedures
       // instead of adding to them.
       setCheckMapParameters(xnode);
       setInfillMapParameters(xnode);
       setInfillTableMapParameters(xnode);
       setInfillInfoMapParameters(xnode);
   }
   
   /**
    * Создание параметров заполнения табличных полей
    * @param xnode
    */
   public void setInfillTableMapParameters(Element xnode){
       // getElementsByTagName matches descendants at any depth in document order; that order
       // becomes the order in which createDoc runs the table procedures.
       this.infillfieldTableMapParameters = new ArrayList<InFillDocTableHolder>(1);
       NodeList xlist = xnode.getElementsByTagName("infilltable");
       for(int i=0;i<xlist.getLength();i++){
       	   Element xf = (Element)xlist.item(i);
           // Each holder keeps its element's nested parameter nodes, which are passed later to the
           // procedure's init.
           this.infillfieldTableMapParameters.add(new InFillDocTableHolder(xf.getAttribute("name"),xf.getAttribute("table"),xf.getAttribute("class"),xf.getElementsByTagName("parameter")));
           
       }
   }
   
   /**
    * Создание параметров дополнительного файла (*.Info)
    * @param xnode
    */   
   public void setInfillInfoMapParameters(Element xnode){
       // Info procedures run only in createDoc's old-format branch for the query document types.
       this.infillinfoMapParameters = new ArrayList<InFillDocHolder>(0);
       NodeList xlist = xnode.getElementsByTagName("infillinfo");
       for(int i=0;i<xlist.getLength();i++){
       	   Element xf = (Element)xlist.item(i);
           this.infillinfoMapParameters.add(new InFillDocHolder(xf.getAttribute("name"),xf.getAttribute("class"),xf.getElementsByTagName("parameter")));
       }
   }  

   
   /**
    * Создание параметров заполнения полей
    * @param xnode
    */     
   public void setInfillMapParameters(Element xnode){
       // Field procedures run in list order; infillDocFields logs their failures instead of
       // throwing, so one failing entry does not stop the rest.
       this.infillfieldMapParameters = new ArrayList<InFillDocHolder>(1);
       NodeList xlist = xnode.getElementsByTagName("infillfield");
       for(int i=0;i<xlist.getLength();i++){
       	   Element xf = (Element)xlist.item(i);
           this.infillfieldMapParameters.add(new InFillDocHolder(xf.getAttribute("name"),xf.getAttribute("class"),xf.getElementsByTagName("parameter")));
       }
   }  
   
   /**
    * Создание параметров процедур проверки импортируемого файла из конфигурационного файла
    * @param xnode
    */
   public void setCheckMapParameters(Element xnode){
       // The message attribute stored here is compared with "YES" in checkProcedure to choose
       // between the two dialog styles.
       this.checkMapParameters = new ArrayList<CheckHolder>(1);
       NodeList xlist = xnode.getElementsByTagName("check");
       for(int i=0;i<xlist.getLength();i++){
           Element xf = (Element)xlist.item(i);
           this.checkMapParameters.add(new CheckHolder(xf.getAttribute("name"),xf.getAttribute("message"),xf.getAttribute("class"),xf.getElementsByTagName("parameter")));
       }
   }
   
   public int importDoc(IProgressIndicator iProgressIndicator) throws Exception{
   	//диалог для работы с сообщениями
    show_messag = new ShowMessage(iProgressIndicator);
    // getUsersSize counts unlocked users only. When the check fails the import returns 0 without
    // showing the file dialog, and the reported limit is one less than the licence count.
    if(!HashUtils.getInstance().checkHash(getUsersSize())){
    	show_messag.showYes("Превышено число пользователей, больше "+Integer.toString((HashUtils.getInstance().getLicensCount()-1)));
    	return 0;
    }
   	// Stored for realImport, checkProcedure and the fill procedures, which all report progress
   	// through it.
   	ip=iProgressIndicator; 	
   	//Вычисляем количество импортированных документов
   	int count=0;
   	//Путь поиска файлов для импорта
   	getImportPath();
   	//Диалог выбора файлов
   	SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
   	selectfiles.init(importPath, filemask, filetype);
   	// invokeAndWait runs the dialog on the Swing event thread and blocks until it returns, so
   	// flist is read only after the user has closed it.
   	SwingUtilities.invokeAndWait(selectfiles);
   	//Получаем список выбранных файлов
   	File flist[] = selectfiles.flist;
   	// A null list means the dialog was cancelled and is raised as EUserCancelled; an empty array
   	// means nothing was chosen and returns 0.
   	if(flist == null){
   		throw new EUserCancelled();
   	}
   	//Если ничего не выбрано возвращаем 0
   	if(flist.length==0)return 0;
   	//Обновляем информацию о последнем выбранном каталоге
   	setImportPath(flist[0].getParent());
   	//Импортируем данные
   	int currentCount = realImport(flist);
   	ip.setProcessedInfo("Импортировано документов: "+currentCount);
	count+=currentCount;
    return count;
   }
   
	/**
	 * Counts unlocked users in the user manager; locked accounts are not counted against the
	 * licence.
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		List<User> users = Session.getCoreManager().getUserManager().getUserList();
		for (User user : users) {
			if (!user.isLocked()) count++;
		}
		return count;
	}
   
   /**
    * Получение файла, хранящего последний выбраный путь сохранения
    * @return
    */
   public File getDefaultPathFileName() {
       // Имя и путь файла настроек
       String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
       // The settings file sits under ProfileDir/<login>/, with doctype in its name, so each user
       // and each document type remembers its own folder.
       String userName = Session.getSession().getCurrentUser().getLoginName();
       File userProfilePath = new File(profilePath, userName);
       return new File(userProfilePath, "defualtPath"+"_"+doctype+".cfg");
   }   
   
   /**
    * Получение пути последнего импорта вложения
    */
   public void getImportPath(){
		// Имя и путь файла настроек
       File fileName = getDefaultPathFileName();
       //Если файл существует и доступен для чтения, то загружаем настройки
       try {
           // A missing or unreadable settings file is ignored through the empty catch, and
           // importPath keeps the configured value.
           ConfigProp conf = new ConfigProp(fileName.getPath());
           String path = conf.getProperty(PROP_PATH_KEY);
           if ((path==null)||(path.length()==0)) return;
           // A remembered folder that no longer exists is ignored.
           if (!(new File(path).exists())) return;
           importPath=path;
       } catch (IOException e) {
       }     	
   }
   
   /**
    * Установка пути последнего импорта вложения
    * @param parent путь
    */
   public void setImportPath(String parent) throws IOException{
       // Имя и путь файла настроек
       File fileName = getDefaultPathFileName();
       // A new ConfigProp is saved over the file, so it holds only the Path key afterwards.
       ConfigProp conf = new ConfigProp();
       conf.setProperty(PROP_PATH_KEY, parent);
       conf.save(fileName.getPath(),"Файл с последним выбранным каталогом для типа документа "+doctype);
   }   
   
   
   /**
    * Процедура обработки файла
    * @param flist
    * @return число обработаных файлов
    * @throws Exception
    */
   public int realImport(File flist[]) throws Exception{
   	// errors is reset for each run; createDoc appends recipient warnings to it, and they are shown
   	// in one dialog after the loop.
   	errors = new StringBuffer();
   	int count = 0;
   	// Progress runs from 1 to flist.length, though a successful import also sets it to the count
   	// of imported files.
   	ip.setSize(flist.length);
   	for (int i=0;i<flist.length;i++) {
   		ip.setProgress(i+1);
   		
   		File currentFileIn = flist[i];
   		//снимаем атрибут "Только для чтения"
   		currentFileIn = FileUtil.unSetReadOnlyFile(currentFileIn);
   		//проверка доступности файла 
   		if (!FileUtil.checkAccessRights(currentFileIn)) {
              //выводим сообщмение чтение запрещено
             	show_messag.showYes("Ошибка открытия файла: \" "+currentFileIn.getName()+"\" (Файл имеет атрибут только для чтения)");
           	continue;
   		}
   		//exchangeID
   		docExchangeID = MNSUUIDFactory.getID();
   		String fileAttachName_=currentFileIn.getName();
   		//получаем кол-во файлов в подразделении с текущим типом документа 	
   		if (changeName) {
   			// The year is read from the source file with coding before renaming, and it keys the
   			// per-organisation counter.
   			year = getYear(currentFileIn);
   			count_ = new AttachCount(doctype, Session.getSession().getCurrentOrg().getSystemName(), year);
   			count_.setCount();
   			attachCount = Integer.parseInt(count_.getCount());	 		
   	 		  		
			// A name ending in three digits keeps its length and only those three digits are
			// replaced. For example "REPORT001" with counter 42 becomes "REPORT042".
			int countNumber = 3;
			int cutCount = 3;
			boolean newFormat = false;
			try {
				String buff = fileAttachName_.substring(fileAttachName_.length() - 3);
				Integer.parseInt(buff);
			} catch (NumberFormatException ex) {
				newFormat = true;
			}
			// Otherwise the last ten characters are taken as six digits, a dot and a three-letter
			// extension. For example "NAME000017.xml" with counter 42 becomes "NAME000042.xml".
			if (newFormat) {
				countNumber = 6;
				cutCount = 10;
			}
   	 		//заменяем конец имени файла номером из счетчика
			String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');
			fileAttachName = fileAttachName_.substring(0,fileAttachName_.length()-cutCount)+endFileName;
			if (newFormat)
				fileAttachName += "." + fileAttachName_.substring(fileAttachName_.length()-3);
   		}
   		else
   			fileAttachName = fileAttachName_;

   		// Only the part after the last dot is lowered, e.g. "A.B.TXT" becomes "A.B.txt"; a name
   		// without a dot is left unchanged.
   		if (toLowerCaseExtention) {
   		  int indexFileName = fileAttachName.lastIndexOf('.');
   		  if (indexFileName >= 0)
   			  fileAttachName = fileAttachName.substring(0, indexFileName+1) + fileAttachName.substring(indexFileName+1).toLowerCase();
   		}
  		 		
   		//имя файла вложения info
   		fileAttachName_info = fileAttachName+".info";
	 	Log.warn("Текущий файл: " + currentFileIn);
   		//парсим файл если необходимо
   		if(parseDoc){
   			// Only the parser matching the file kind is replaced, while the other parser field
   			// keeps whatever an earlier file set. Later steps choose a parser by document type,
   			// not by file kind.
   			if (MNSUtils.isXMLFile(currentFileIn.getAbsoluteFile())){
   				mns_xmlperser = new MNSXMLParser(currentFileIn);
   				try {
   					mns_xmlperser.parse();
				} catch (Exception e) {
					// A parse failure is logged and the file is skipped; nothing has been copied
					// or created yet, and the source stays in place.
					CommonUtils.logMessage("Ошибка разбора файла: " + currentFileIn.getAbsolutePath(), e, true);
					continue;
				}
   			} else {
	   			mns_parser = new MNSParser(currentFileIn.getAbsolutePath());
	   			mns_parser.setFile(currentFileIn);
	   			try{
	   				mns_parser.parse();
	   			}catch (Exception e) {
					CommonUtils.logMessage("Ошибка разбора файла: " + currentFileIn.getAbsolutePath(),e, true);
					continue;
   				}
   			}
   		}
   		
   		//выполняем проверки импортируемого файла из конфигурационного файла
   		boolean check = true;
   		// Checks run in configured order, and the first one that returns false stops the rest; the
   		// file is then skipped without a document.
   		if(!checkMapParameters.isEmpty()){
   			Iterator<CheckHolder> iterator = checkMapParameters.iterator();
   			while(iterator.hasNext()){
   				CheckHolder checkParameters = iterator.next();
   				if(!checkProcedure(checkParameters,currentFileIn)){
   					check=false;
   					break;
   				}	
   			}
   		}
   		
   		//если все проверки верны создаем файл вложения
   		if(check){
        	// fileAttachCreate removes any old file of that name in tmpPath, then transferFile
        	// writes the copy that becomes the attachment.
        	File fileAttach = fileAttachCreate(tmpPath,fileAttachName);
        	//копируем файл вложения
	        FileUtil.transferFile(currentFileIn, fileAttach);
	        // If createDoc throws, the error is logged and the loop moves on; the source file is
	        // kept, so it can be imported again.
	        try {
	        	//создаем документ заполняем его поля
	        	boolean min = createDoc(fileAttach); // в этой процедуре еще удаляется т.файл
	        	if(!min) {
	        		fileAttach.delete();
	        		continue;
	        	}
	        } 
	        catch (Exception e) {
				CommonUtils.logMessage("Ошибка создания документа: (файл "+currentFileIn.getName()+" )",e, true);
				continue;
	        }
	        count++;
	        ip.setProgress(count);
	        // The source is deleted only after its document was created and saved.
	        currentFileIn.delete();
   		}
   	}
   	// Collected recipient warnings are shown once, after all files, instead of once per file.
   	if(errors.length() > 0){
   	  JOptionPane.showMessageDialog(ip.getParentComponent(),errors,"Внимание!",JOptionPane.WARNING_MESSAGE);
   	}
   	return count;
   	
   }
   
   /**
    * @param currentFileIn
    * @param checkParameters 
    *
    */
   public boolean checkProcedure(CheckHolder checkParameters,File currentFileIn){
   	// The procedure is created by reflection from the configured class name, so that class needs a
   	// public no-argument constructor and must implement CheckProcedure.
   	ip.setProcessedInfo(checkParameters.getName());
   	Log.info("Запущена процедура проверки: "+checkParameters.getName());
   	try{
           CheckProcedure proc = (CheckProcedure)Class.forName(checkParameters.getClassName()).newInstance();
           // The attachment name is set before init, so a check sees the renamed name, not the
           // source file name.
           proc.initAttachName(fileAttachName);
           // The plain-text parser field is passed even when the file was parsed as XML.
           proc.init(currentFileIn, checkParameters.getCheckElement(), ip,mns_parser);
           // A null result means the check passed. Any other string is shown as a message, and the
           // dialog's result decides whether the file is imported.
           String eror = proc.check();
           if(eror==null)return true;
           else {
           	//если флаг сообщения равен YES
           	if(checkParameters.getMessageType().equalsIgnoreCase("YES"))return show_messag.showYes(eror);
           	// если NO показываем сообщение выбор ДА/нет
           	else return show_messag.showYesNo(eror);
           }
   	}catch(Exception ex){
   		// Any error while loading or running a check counts as a failed check, so the file is
   		// skipped.
   		CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: " ,ex, true);
   		return false;
   	}
   }
   
   /**
    * Создание и заполнение документа
    * @param attachFile
    * @return <code>true</code> в случае успешного создания документа
    * @throws Exception
    */
   public boolean createDoc(File attachFile) throws Exception {
      DocType docType;
      try{
          // The type is looked up by the configured doctype; a failure is wrapped and ends this
          // file's import.
          docType=Session.getSession().getCurrentCoreManager().getDocTypeManager().getType(doctype);
      }catch(Exception e){
          throw new Exception("Ошибка получения типа документа:",e);
      }
	LocalOrg org = Session.getSession().getCurrentOrg();
	// The new document is kept in the doc field because createAttach and later helpers read it
	// from there.
	doc = DocumentFactory.getInstance().createDocument(docType);
	doc.setOrg(org);
	if(autoinfill){
		try {
			// Autofill runs the "New" fill group only when one exists for this type; otherwise the
			// step does nothing.
			if(FillGroupManager.getInstance().isFillGroupExist(docType,"New")){
       			FillGroupManager.getInstance().getFillGroup(docType,"New").processDoc(doc.getContent());
       		}
		} catch (FileNotFoundException e) {
	          throw new Exception("Ошибка при выполнении процедур автозаполнения: ",e);
		}
	}
		// The main file is attached and the document saved before any fill procedure runs; later
		// failures call deleteDocument to remove it again.
		createAttach(attachFile,attach);
   		DocumentFactory.getInstance().saveDocument(doc);
   		/*
   		** Заполнение полей допкумента
   		*/
		if (!infillfieldMapParameters.isEmpty()){
			// Field-fill errors are logged inside infillDocFields, so the document is kept even if
			// some fields stay empty.
			for (InFillDocHolder infillParameters : this.infillfieldMapParameters) {
				infillDocFields(doc, infillParameters);
			}
		}

		/*
		** Заполнение полей табличной части допкумента
		*/
		if (!infillfieldTableMapParameters.isEmpty()) {
			// A table-fill failure deletes the saved document and rethrows, so realImport logs it
			// and keeps the source file.
			try {
				for (InFillDocTableHolder infillParameters : this.infillfieldTableMapParameters) {
					infillDocTableFields(doc, infillParameters);
				}
			} catch (Exception ex) {
				DocumentFactory.getInstance().deleteDocument(doc, false);
				throw ex;
			}
		}

	    doc.setName(doc.getType().getName());
   		//заполнение получателей
   		List<DocDestination> dest = MNSUtils.getDestination(doc,attachFile);
   		if(dest!=null&&dest.size()>0){
   			Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc,dest);
   		}else {
   			if (ExchangeUtil.isMainOrg()) {
   				for (RecipientList recipientLists : Session.getCoreManager().getOrgManager().getRecipientLists()) {
   					if (recipientLists.getName().equals("ФНС")) {
   						MNSUtils.setDefaultDestination(doc, recipientLists.getDBID());
   					}
   				}
   			} else {
   				// The heading is added only before the first warning of the run.
   				if (errors.length() == 0) errors.append("Внимание!\n");
   				String kno = MNSUtils.getKNOFromFileName(attachFile.getName());
   				errors.append("Налоговый орган ")
   				.append(kno)
   				.append(" не принадлежит к доступным для данной организации.\nДля документа(ов) ")
   				.append(doc.getType().getName())
   				.append(" (")
   				.append(fileAttachName)
   				.append(") необходимо указать адресат вручную!\n--------------------------------\n");
   			}
   		}
   		   		
   		
		/*
		** Создание вложения Info
		*/
   		if (ExchangeUtil.isOldFormat()
   				&& (doctype.equals("MNS_QUERY") || doctype.equals("MNS_QRY_ION") || doctype.equals("MNS_QRY_ION_OFF")))
		{
            File fileAttach_info = fileAttachCreate(tmpPath,fileAttachName_info);
            //инфо
            if (!infillinfoMapParameters.isEmpty()){
				try {
				for (InFillDocHolder infillParameters : this.infillinfoMapParameters) {
					// The target organisation is taken from the document's first destination. With
					// no destinations, get(0) throws, the document is deleted and the error is
					// passed on.
					infillinfo(infillParameters,attachFile,fileAttach_info,coding,coding_info,((DocDestination)Session.getCoreManager().getDocDestinationManager().getDestinations(doc).get(0)).getTargetOrg().getSystemName());
				}
				} catch (Exception ex) {
					DocumentFactory.getInstance().deleteDocument(doc, false);
					throw ex;
				}
            	//создаем и сохраняем допфайл вложения   		
            	createAttach(fileAttach_info,attach_info);
            	DocumentFactory.getInstance().saveDocument(doc);
			}
		}
         
        /*
        ** Получаем доп параметры документа
        */
        try {
            // FILENAME stores the final attachment name, after renaming and lower-casing, not the
            // source name.
            setExtendedDocAttributes(doc, fileAttachName);
        } catch (Exception e) {
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
        }

		// MNS_QUERY documents take their identifiers from the plain-text parser and all other
		// types from the XML parser, so each type must have been parsed by the matching parser.
		if(doc.getType().getSystemName().equals("MNS_QUERY")){
			//заполнение ИД файла импорта + ид документа
			String idFile = mns_parser.getMNSDocument().getIdFile();
			IdFile.setIDFile(doc.getDBID(), idFile);
			//заполнение БД ИД документов
			List<String> idDocs = new ArrayList<String>(1);
			List<MNSPayer> payers = mns_parser.getMNSDocument().getPayers();
			for (MNSPayer payer : payers) {
				// Each distinct payer document ID is stored once, even when several payers share
				// it.
				if(!idDocs.contains(payer.getDocId())){
					IdDoc.setIDFile(doc.getDBID(), payer.getDocId());
					idDocs.add(payer.getDocId());
				}
			}
		}
		else {
			String idFile = this.mns_xmlperser.getIdFile();
			IdFile.setIDFile(doc.getDBID(), idFile);
			List<String> idDocs = new ArrayList<String>(1);
			int paerSize = mns_xmlperser.getDocPayersSize();
			for(int i=0; i<paerSize;i++){
				String docid = mns_xmlperser.getIdDoc(mns_xmlperser.getPayer(i));
				// Null or empty IDs from the XML parser are skipped, as are duplicates.
				if(docid!=null&&!docid.equals("")&&!idDocs.contains(docid)){
					IdDoc.setIDFile(doc.getDBID(), docid);
					idDocs.add(docid);
				}
			}
		}

		if ((!ExchangeUtil.isOldFormat()) && doc.getType().getSystemName().equalsIgnoreCase("MNS_QUERY"))
		{
            // The first attachment is exported and scanned. The ИдПол value (params[1]) goes in as
            // kno and the ВыпСформ value (params[0]) as date; either can be null if its line is
            // missing.
            String[] params = readZGetParams(doc.getContent().getAttaches().getAttach(0).getData().exportToFile());
            createDescrAttach4VIP(params[1], params[0]);
		}
		if ((!ExchangeUtil.isOldFormat()) && (doc.getType().getSystemName().equalsIgnoreCase("MNS_QRY_ION")))
		{
			// The online and offline variants differ only in the false/true flag, which selects
			// the fields used for the service code, period and registration office.
			createDescrAttach4ION(false);
		}

		if ((!ExchangeUtil.isOldFormat()) && (doc.getType().getSystemName().equalsIgnoreCase("MNS_QRY_ION_OFF")))
		{
			createDescrAttach4ION(true);
		}
		
		//создание файла описания для импорта файлов в формате 5.Х
		if (doc.getType().getSystemName().equalsIgnoreCase("MNS_ZAPR"))
		{
			// This description is added for MNS_ZAPR whatever the old/new format setting.
			createDescrAttach4IONNewFormat();
		}
		doc.setName(doc.getType().getName());

		// The document is marked imported and saved again so that all attachments and fields added
		// above are stored.
		doc.setImported(true);
		DocumentFactory.getInstance().saveDocument(doc);
		
//	Доверенность
	    LocalOrg localOrg = Session.getSession().getCurrentOrg();
	  	try {
	  		// A linked document is built only for MNS_ZAPR, and only when getISUP is true for the
	  		// current organisation's system name.
	  		if (MNSUtils.getISUP(localOrg.getSystemName()) && doc.getType().getSystemName().equalsIgnoreCase("MNS_ZAPR")) {
				ReportFileProperty reportFileProperty = getReportFileProperty(attachFile);
				CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()),
						reportFileProperty, attachFile.getName(), attachFile.getName());
				// A null file from CreateDover means no linked document is created.
				File doverFile = createrDover.execute();
				if (doverFile != null) {
					Doc linkDoc = createLinkDoc("MNS_DOV", doverFile, createrDover.getDover());
							
					MNSUtils.createLink(doc, linkDoc);
					// The linked document's attachment gets the main attachment's PACKET_ID, so
					// both share one exchange ID.
					linkDoc.getContent().getAttaches().getAttach(0).getData().setTextParam("PACKET_ID",doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
					DocumentFactory.getInstance().saveDocument(linkDoc);
					DocumentFactory.getInstance().saveDocument(doc);
					// The linked document gets the same destinations as the main one, or defaults
					// when only the main organisation has none; otherwise it stays unaddressed.
					if(dest!=null&&dest.size()>0){
		   				Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(linkDoc,dest);
		   			}
		   			else {
		   				if (ExchangeUtil.isMainOrg()) {
		   					Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
		   				}
		   			}
				}
			}
		} catch (Exception e) {
			// Any error in this block is only logged; the main document has already been saved and
			// stays.
			CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
		}

		// The temporary copy in tmpPath is removed; the stored attachment does not depend on it
		// because setRemoveSource(false) was set in createAttach.
		attachFile.delete();
		return true;
    }
   
   
   
   
   /**
    * @param infillParam параметры процедуры
    * @param fileRead исходный файл
    * @param fileWrite заполняемый файл
    */
   private void infillinfo(InFillDocHolder infillParam,File fileRead,File fileWrite,String coding,String coding_info,String dest){
   	// Dispatches by exact class name to the static init of one of two known classes. Any other
   	// name does nothing, and errors are shown in a dialog and not rethrown.
   	Log.info("Запущена процедура заполнения вложения : "+infillParam.getName());
   	try {
		if(infillParam.getClassName().equals("ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfo"))
			InFillinfo.init(infillParam.getElements(),fileRead,fileWrite,coding,coding_info,dest);
		if(infillParam.getClassName().equals("ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfoRegEx"))
			InFillinfoRegEx.init(infillParam.getElements(),fileRead,fileWrite,coding,coding_info,dest);
	} catch (Exception e) {
		MsgBox.showErrorMessage("Ошибка при выполнении процедуры заполнения вложения: ", e);
	}
   }


   /**
    * Процедура заполнения полей табличной части документа из файла
    * @param doc - документ
    * @param infillParam - параметры процедуры
    * @throws Exception 
    */
   public void infillDocTableFields(Doc doc,InFillDocTableHolder infillParam) throws Exception{
	   // MNS_QUERY uses the plain-text parser; every other type uses the XML variant, which also
	   // receives the type's system name. Exceptions are passed on to createDoc.
	   if(doc.getType().getSystemName().equalsIgnoreCase("MNS_QUERY")) {
		   Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
		   InFillDocTableProcedure proc = (InFillDocTableProcedure)Class.forName(infillParam.getClassName()).newInstance();
		   proc.init(doc,mns_parser,infillParam.getElements(),infillParam.getTableName(),ip);
		   proc.execute();
	   }else{
		   Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
		   InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML)Class.forName(infillParam.getClassName()).newInstance();
		   proc.init(doc,doc.getType().getSystemName(), mns_xmlperser, infillParam.getElements(),infillParam.getTableName(),ip);
		   proc.execute();
	   }	   	   
   }
   
   
   /**
    * Процедура заполнения полей документа из файла
    * @param doc - документ
    * @param infillParam - параметры процедуры
    */
   public void infillDocFields(Doc doc,InFillDocHolder infillParam){
	   // Same split by document type as the table procedures, but exceptions are logged here and
	   // never thrown.
	   if(doc.getType().getSystemName().equalsIgnoreCase("MNS_QUERY")){
		   Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
		   try {
			   InFillProcedure proc = (InFillProcedure)Class.forName(infillParam.getClassName()).newInstance();
			   proc.init(doc,mns_parser,infillParam.getElements(),ip);
			   proc.execute();
		   } catch (Exception e) {
			   CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
		   }
	   }else{
		   Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
		   try{
			   InFillProcedureXML proc = (InFillProcedureXML)Class.forName(infillParam.getClassName()).newInstance();
			   proc.init(doc,mns_xmlperser,infillParam.getElements(),ip);
			   proc.execute();
		   } catch (Exception e) {
			   CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
		   }
	   }	   	   
   }   
       
   /**
    * Создание папки для хранения вложения
    * @param transferPath путь к папке
    */
   private void createPath(String transferPath){
       // mkdirs also creates missing parent folders; an existing folder is left as it is.
       File path = new File(transferPath);
       if (!path.exists()) path.mkdirs();
   } 
   
   /**
    * Создание файла для хранения вложения
    * @param transferPath путь к папке
    * @param fileName имя файла
    * @throws IOException 
    */
   public File fileAttachCreate(String transferPath,String fileName) throws IOException{
		// An existing file is deleted rather than emptied, and a new empty file is created only
		// when none existed. Callers then write the content themselves.
		File text = new File(transferPath, fileName);
		if (text.exists())
			text.delete();
		else	
			text.createNewFile();
		return text;	
   } 
   
   /**
    * Scans every line, read with coding, for one longer than eight characters that starts with
    * "ДатаДок:" in any case; the last such line wins.
    */
   public String getYear(File fileRead) throws Exception{
	   String year="";
		BufferedReader print_read = new BufferedReader(new InputStreamReader(new FileInputStream(fileRead),coding));
		String s; 
		int beginindex;
		try {
			while ((s =print_read.readLine()) != null) {
				  if (s.length() >8 && s.substring(0, 8).equalsIgnoreCase("ДатаДок:")) {
					  // The start is eight characters after the character that follows the colon.
					  // For a value in dd.mm.yyyy form the line holds the date at positions 8 to
					  // 17, so positions 16 to 17 are the last two digits of the year.
					  beginindex = s.indexOf(":")+9;
					  if(s.length()>=beginindex+2)
						  year = s.substring(beginindex,beginindex+2);
					  else
						  throw new Exception("Идентификатор документа в файле заполнен неверно !");	  
				  }
			 }
		} finally {
			print_read.close();
		}
		return year;
   }
   
   public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
       // Only FILENAME is sent to DocAttributesManager, keyed by the document's database ID.
       Map<String, Object> params = new HashMap<String, Object>(1);
       params.put("FILENAME", filename);
       DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
   }
   
   /**
    * Создание вложения описания
    */
   public void createDescrAttach4VIP(String kno, String date) throws IOException 
   {
		//Создаем файл описания
		File file = new File(System.getProperty("user.dir")+File.separator+"TMP", "TR_INFVIP.xml");
		if(file.exists())
		{
			file.delete();
		}
	   	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "windows-1251"));
	    try
	    {
		    //строим XML-документ
		    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder documentBuilder = null;

		      try
		      {
		    	  documentBuilder = documentBuilderFactory.newDocumentBuilder();
		      }
		      catch (ParserConfigurationException e)
		      {
		         CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
		      }

		      // The builder stays null if its configuration fails, and the general catch below
		      // then logs the error.
		      Document document = documentBuilder.newDocument();

		      // заголовок
		      Element rootElement = document.createElement("описание");
		      document.appendChild(rootElement);

		      // доп элементы
		      String fileName = doc.getContent().getAttaches().getAttach(0).getData().getTextParam(AttachParams.FileName);
		      // The file name comes from the first attachment's FileName parameter, which
		      // createAttach set to the attachment's name.
		      if (fileName == null)
		       fileName = "";
		       Element elFileName = document.createElement("имяФайла");
		      rootElement.appendChild(elFileName);
		      elFileName.appendChild(document.createTextNode(fileName));

		      if (date == null)
		    	  date = "";
		      Element elDateVip = document.createElement("датаВыписки");
		      rootElement.appendChild(elDateVip);
		      elDateVip.appendChild(document.createTextNode(date));

		      if (kno == null)
		    	  kno = "";
		      // The same kno value fills both the registration-office and location-office
		      // elements.
		      Element elKNOUch = document.createElement("НОПоМестуУчета");
		      rootElement.appendChild(elKNOUch);
		      elKNOUch.appendChild(document.createTextNode(kno));

		      Element elKNOSit = document.createElement("НОПоМестуНахождения");
		      rootElement.appendChild(elKNOSit);
		      elKNOSit.appendChild(document.createTextNode(kno));
		      
		      //создание файла
		      TransformerFactory transformerFactory = TransformerFactory.newInstance();

			try
			{
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				// The declared XML encoding matches the windows-1251 writer, so the header and the
				// bytes agree.
				transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				document.normalize();
				DOMSource source = new DOMSource(document);
				StreamResult stream = new StreamResult(writer);

				try
				{
					transformer.transform(source, stream);
				}
				catch (TransformerException e)
				{
					// Transform errors are only logged, and the file may still be attached below
					// in a partial state.
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}

			}
			catch (TransformerConfigurationException e)
			{
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}
	    }
	    catch (Exception e)
	    {
	    	CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
	    }
	    finally
	    {
	        	// The writer is closed before the file is attached, so all buffered output is on
	        	// disk first.
	        	writer.close();
	    }
	    //создание вложения файла описания
	    try
	    {
	        //создаем и сохраняем допфайл вложения
	        createAttach(file, attach_info);
	        DocumentFactory.getInstance().saveDocument(doc);
	    }
	    catch (Exception e)
	    {
	    	CommonUtils.logMessage("Ошибка формирования вложения файла описания", e, true);
	    }
	}

	/**
	 * Offline requests read the service code from cbServiceOFF and the registration office from
	 * kno2; online requests read cbService and call getSONO. Both use kno for the location office.
	 */
	public void createDescrAttach4ION(boolean isIONOffline) throws IOException 
	   {
			//Создаем файл описания
			File file = new File(System.getProperty("user.dir")+File.separator+"TMP", "TR_ZAPION.xml");
			if(file.exists())
			{
				file.delete();
			}
		   	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "windows-1251"));
		    try
		    {
			    //строим XML-документ
			    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			    DocumentBuilder documentBuilder = null;

			      try
			      {
			    	  documentBuilder = documentBuilderFactory.newDocumentBuilder();
			      }
			      catch (ParserConfigurationException e)
			      {
			         CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			      }

			      Document document = documentBuilder.newDocument();

			      // заголовок
			      Element rootElement = document.createElement("описание");
			      document.appendChild(rootElement);

			      String servCode;
			      if (isIONOffline) {
			    	  servCode = doc.getField(CODE_OF_SERVICE_OFF).getValue();
			      } else {
			    	  servCode = doc.getField(CODE_OF_SERVICE).getValue();
			      }
			      // A null code becomes "", which getPeriodByTypeOfService maps to null, so no
			      // period elements are written.
			      if (servCode == null)
			       servCode = "";
			       Element elCodeOfService = document.createElement("кодУслуги");
			      rootElement.appendChild(elCodeOfService);
			      elCodeOfService.appendChild(document.createTextNode(servCode));

			      SimpleDateFormat parserDate = new SimpleDateFormat("dd.MM.yyyy");
			      SimpleDateFormat formaterDate = new SimpleDateFormat("yyyy-MM-dd");
			      if (isIONOffline) {
			    	  // Period elements are written only for service codes that map to a period;
			    	  // the dd.MM.yyyy values are rewritten as yyyy-MM-dd.
			    	  if (getPeriodByTypeOfService(servCode) != null) {
				    	  Element elDateBeg = document.createElement("началоПериода");
				    	  rootElement.appendChild(elDateBeg);
				    	  elDateBeg.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(getPeriodByTypeOfService(servCode)[0]))));
				    	  
				    	  Element elDateEnd = document.createElement("конецПериода");
				    	  rootElement.appendChild(elDateEnd);
				    	  elDateEnd.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(getPeriodByTypeOfService(servCode)[1]))));
			    	  } 
			    	  
			      } else {
				      // For online requests each period element is written only when its field
				      // exists on the document.
				      if (doc.getField(DATE_BEG_ATTR) != null) {
					      Element elDateBeg = document.createElement("началоПериода");
					      rootElement.appendChild(elDateBeg);
					      elDateBeg.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(doc.getField(DATE_BEG_ATTR).getValue()))));
				      }
				      if (doc.getField(DATE_END_ATTR) != null) {
					      Element elDateEnd = document.createElement("конецПериода");
					      rootElement.appendChild(elDateEnd);
					      elDateEnd.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(doc.getField(DATE_END_ATTR).getValue()))));
				      }
			      }
			      
			      String sono = "";
			      if (isIONOffline) {
			    	  sono = doc.getField(KNO2) == null ? "" : doc.getField(KNO2).getValue();
			      } else {
				      try {
						// A database error leaves sono empty and the element is still written.
						sono = getSONO();
					} catch (EDBException e) {
						CommonUtils.logMessage("Ошибка выборки организация для определения НО по месту нахождения", e, true);
					}
			      }

			      Element elKNOUch = document.createElement("НОПоМестуУчета");
			      rootElement.appendChild(elKNOUch);
			      elKNOUch.appendChild(document.createTextNode(sono));

			      String kno = doc.getField(KNO).getValue();
			      if (kno == null)
			    	  kno = "";
			      Element elKNOSit = document.createElement("НОПоМестуНахождения");
			      rootElement.appendChild(elKNOSit);
			      elKNOSit.appendChild(document.createTextNode(kno));
			      
			      //создание файла
			      TransformerFactory transformerFactory = TransformerFactory.newInstance();

				try
				{
					Transformer transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
					transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");

					document.normalize();
					DOMSource source = new DOMSource(document);
					StreamResult stream = new StreamResult(writer);

					try
					{
						transformer.transform(source, stream);
					}
					catch (TransformerException e)
					{
						CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
					}

				}
				catch (TransformerConfigurationException e)
				{
					CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
				}
		    }
		    catch (Exception e)
		    {
		    	CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
		    }
		    finally
		    {
		        	writer.close();
		    }
		    //создание вложения файла описания
		    try
		    {
		        //создаем и сохраняем допфайл вложения
		        createAttach(file, attach_info);
		        DocumentFactory.getInstance().saveDocument(doc);
		    }
		    catch (Exception e)
		    {
		    	CommonUtils.logMessage("Ошибка формирования вложения файла описания", e, true);
		    }
		}
	
	/**
	 * Differs from createDescrAttach4ION in its element names and in having no general catch. An
	 * exception while building the XML closes the writer and passes up to realImport, with the
	 * document already saved.
	 */
	public void createDescrAttach4IONNewFormat() throws IOException 
	   {
			//Создаем файл описания
			File file = new File(System.getProperty("user.dir")+File.separator+"TMP", "TR_ZAPION.xml");
			if(file.exists())
			{
				file.delete();
			}
		
			// kno2 is read before the writer is opened; its value fills the location-office
			// element.
			String kno2 = doc.getField(KNO2).getValue();
			
		   	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "windows-1251"));
		    try
		    {
			    //строим XML-документ
			    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			    DocumentBuilder documentBuilder = null;

			      try
			      {
			    	  documentBuilder = documentBuilderFactory.newDocumentBuilder();
			      }
			      catch (ParserConfigurationException e)
			      {
			         CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			      }

			      Document document = documentBuilder.newDocument();

			      // заголовок
			      Element rootElement = document.createElement("описание");
			      document.appendChild(rootElement);

			      String servCode = doc.getField(CODE_OF_SERVICE_OFF).getValue();
			      // The request code element is left out when cbServiceOFF has no value.
			      if (servCode != null) {
				      Element elCodeOfService = document.createElement("кодЗапроса");
				      rootElement.appendChild(elCodeOfService);
				      elCodeOfService.appendChild(document.createTextNode(servCode));
			      }
			      
			      Element elKNOUch = document.createElement("НОПоМестуПредставления");
			      rootElement.appendChild(elKNOUch);
			      elKNOUch.appendChild(document.createTextNode(doc.getField(KNO).getValue()));

			      
			      
			      Element elKNOSit = document.createElement("НОПоМестуНахождения");
			      rootElement.appendChild(elKNOSit);
			      elKNOSit.appendChild(document.createTextNode(kno2));
			      
			      //создание файла
			      TransformerFactory transformerFactory = TransformerFactory.newInstance();

				try
				{
					Transformer transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
					// Unlike the other two description builders, no INDENT property is set, so the
					// transformer's default layout is used.
					transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");

					document.normalize();
					DOMSource source = new DOMSource(document);
					StreamResult stream = new StreamResult(writer);

					try
					{
						transformer.transform(source, stream);
					}
					catch (TransformerException e)
					{
						CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
					}

				}
				catch (TransformerConfigurationException e)
				{
					CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
				}
		    }
		    finally
		    {
		        	writer.close();
		    }
		    //создание вложения файла описания
		    try
		    {
		        //создаем и сохраняем допфайл вложения
		        createAttach(file, attach_info);
		        DocumentFactory.getInstance().saveDocument(doc);
		    }
		    catch (Exception e)
		    {
		    	CommonUtils.logMessage("Ошибка формирования вложения файла описания", e, true);
		    }
		}
	
	/**
	 * Codes "1", "2" and "4" take the period from OnDD and RepYear, "3" takes DDB and DDE, and any
	 * other code gives null, which means no period is written.
	 */
	private String[] getPeriodByTypeOfService(String SvZapr) {
		
		if (SvZapr.equals("1") || SvZapr.equals("4")) {
			return getPeriodFromOnDateByYear();
		} else if (SvZapr.equals("2"))
		{
			return getPeriodFromOnDateByYear();
		} else if (SvZapr.equals("3"))
		{
			return getPeriod();
		} else return null;
	}
	
	private String[] getPeriod() {
		// Both fields must exist on the document; the values are returned as stored, in dd.MM.yyyy
		// form.
		return new String[]{ doc.getField(DATE_BEG_ATTR).getValue(), doc.getField(DATE_END_ATTR).getValue() };
	}
	
	private String[] getPeriodFromOnDateByYear() {
		
		// An empty OnDD gives the whole RepYear, from 01.01.yyyy to 31.12.yyyy. An OnDD longer
		// than five characters is used as a full date for both ends. Otherwise OnDD in dd.MM form
		// gets "." plus RepYear added, and that date is used for both ends.
		String onDate = doc.getField("OnDD").getValue();
		String year = doc.getField("RepYear").getValue();
		String begYear = "01.01";
		String endYear = "31.12";
		
		if (onDate == null || onDate.equals("")) {
			return new String[]{ begYear + "." + year, endYear + "." + year };
		} else {
			if(onDate.length() > 5) {
				return new String[]{onDate, onDate };
			} else {
				return new String[]{onDate + "." + year, onDate + "." + year };
			}
		}
		
	} 
   
   /**
    * Создание вложения документа.
    * @param attachFile файл документа
    * @param attachTypeName имя типа файла в БД
    * @throws Exception 
    */
   public void createAttach(File attachFile, String attachTypeName) throws Exception{
		//создаем вложение из файла
		DocAttach docAttach = MNSUtils.getDocAttach(attachTypeName,true);
		// setRemoveSource(false) keeps the source file, so createDoc removes it itself after the
		// document is saved.
		docAttach.setDataFile(attachFile);
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName, attachFile.getName());
		// Every attachment made here carries the current file's docExchangeID as PACKET_ID.
		docAttach.getData().setTextParam("PACKET_ID", docExchangeID);
		doc.getContent().getAttaches().addAttach(docAttach);
	}
   
	//получение СОНО
	public String getSONO() throws EDBException {
		// Gives the registration-office value that createDescrAttach4ION writes for online
		// requests.
		return ExchangeUtil.getSystemNameNO();
	}	
	
   /**
    * Reads the file as Cp866, trimming each line. After the loop, result[0] holds the text after
    * "ВыпСформ:" and result[1] the text after "ИдПол:", each from the last matching line or null
    * if none matched.
    */
   public String[] readZGetParams(File file)
   {
       String qryDate = "ВыпСформ:";
       String kno = "ИдПол:";
       String[] result = new String[2];
       try
       {
           BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp866"));
           try
           {
               String str;
               while (((str = br.readLine()) != null))
               {
                  str = str.trim();
                  if (str.startsWith("ВыпСформ:"))
                  {
                      result[0] = str.substring(str.indexOf(":") + 1);
                  }
                  if (str.startsWith("ИдПол:"))
                  {
                      result[1] = str.substring(str.indexOf(":") + 1);
                  }
               }
           }
           finally
           {
               br.close();
           }
       }
       catch (Exception e)
       {
           // Read errors are logged and the array is returned with whatever was filled before the
           // error.
           CommonUtils.logMessage("Ошибка при чтении вложения (при формировании полей документа):", e, true);
       }
       return result;
   } 
   
   
	/*
	 * Приватная переменная хранения ошибок
	 */
	private StringBuffer errors;
	
	/** Returns type string of attach used with current form.
	 * 
	 */
	public String getAttachType(){
		// Fallback attachment type for createLinkDoc when the linked document type has no
		// MNSDocumentProperty.
		return attachTypeDefault;
	}

	/**
	 * Проверка наличия доверенности
	 * @param currentFileIn
	 * @param check
	 * @return
	 */
	public boolean attachDover(File currentFileIn,boolean check){
		// Returns true without any checks for MNS_QUERY or when check is false; the INN lookup
		// below runs only when getISUP is true for the current organisation.
		boolean result = true;

		//в процессе импорта документа 
		if (!doctype.equals("MNS_QUERY") && check)
		{
			String error = "";
		   	//Доверенноть
		   	LocalOrg localOrg = Session.getSession().getCurrentOrg();
		  	try {
		  		if (MNSUtils.getISUP(localOrg.getSystemName())) {
			  		Log.info("Проверка ИНН");
			  		//ИНН организации
			  		FindByRelDict find = new FindByRelDict();
					find.init("org_attrib", "SYSTEMNAME", localOrg.getSystemName(), "INN", true);
				 	List<Object> inn = find.search();
				 	//ИНН организации в файле
				 	String inn1 = MNSUtils.getParameter(currentFileIn, "ИННЮЛ", "Windows-1251");
				 	String inn2 = MNSUtils.getParameter(currentFileIn, "ИННФЛ", "Windows-1251");
				 	String innInFile = "ИНН не найден";
				 	if (inn1 != null && inn1.length() > 0) {
					 	innInFile = inn1;
				 	} else {
				 		if (inn2 != null && inn2.length() > 0) {
						 	innInFile = inn2;
					 	}
				 	}
				 	// The INN from the file needs a power of attorney only when it is not one of
				 	// the organisation's own INNs. It is then looked up in JUR_PERSON, and its ID
				 	// in POA.
				 	if (!(innInFile.trim().length() == 0) && !(inn.contains(innInFile))) {
					 	FindByRelDict findJur = new FindByRelDict();
					 	findJur.init("JUR_PERSON", "INN", innInFile, "ID", true);
					 	List<Object> idList = findJur.search();
					 	//если был получен список ИНН
					 	if(!idList.isEmpty()){
					 		int idJur = (Integer)idList.get(0);
					 		FindByRelDict findPoa = new FindByRelDict();
					 		findPoa.init("POA", "PL_ID", String.valueOf(idJur), "ID", true);
					 		List<Object> idPoa = findPoa.search();
					 		if(idPoa.isEmpty()){
						 		error = "Не найдена доверенность для налогоплательщика ИНН: "+innInFile+"("+ currentFileIn+")";
					 		}
					 	}
					 	else {
					 		error = "Не найдена доверенность для налогоплательщика ИНН: "+innInFile+"("+ currentFileIn+")";
					 	}
					}
		  		}
		  	} catch (Exception e) {
		  		CommonUtils.logMessage("Ошибка при выполнении проверки ИНН: ",e, true);
				error = "Ошибка при выполнении проверки ИНН";
		  	}
			// A missing power of attorney is shown as a notice and always gives false. For any
			// other error the user's answer to the yes/no dialog decides.
			if (!error.equals("")) {
				if (error.startsWith("Не найдена доверенность для налогоплательщика ИНН"))
				{
					show_messag.showYes(error+"\nДокумент импортирован не будет!");
					result = false;
				}
				if (!show_messag.showYesNo(error))
					result = false;
			}
		}
		return result;
   }

	
   /**
    * Uses its own local parser, so the parser fields used by createDoc are left untouched. Values
    * that cannot be read stay null, and the failure is only logged.
    */
   private ReportFileProperty getReportFileProperty(File file) {
	   	String inn = null;
	   	String kpp = null; 
	   	String firstName = null;
	   	String lastName = null;
	   	String patronymic = null;
	   	try {
		 	if (!MNSUtils.isXMLFile(file)) {
		 		MNSParser mns_parser;
		 		mns_parser = new MNSParser(file.getAbsolutePath());
		 		mns_parser.setFile(file);
		 		mns_parser.parse();
				int count_payers = mns_parser.getDocPayersSize();
				// With several payers, the INN and KPP of the last payer are kept; the signer name
				// is split on commas into surname, first name and patronymic only when there are
				// at least three parts.
				for(int payer_id=0;payer_id<count_payers;payer_id++){
					MNSPayer current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);
					inn = current_payer.getINN();
		    		kpp = current_payer.getKPP();
		    		String fio = mns_parser.getMNSDocument().getUPFIO();
		        	if (fio != null) {
		        		String[] str = fio.split(",");
		        		if (str.length >= 3) {
				        	lastName = str[0];
				        	firstName = str[1];
				        	patronymic = str[2];
		        		}
		            }
	    		}
		 	} else {
		 		// XML files named with an IU_ZAPR prefix, in any case, are loaded as ION501 and
		 		// give no KPP; other XML files go through MNSXMLParser with Windows-1251.
		 		if (file.getName().toUpperCase().startsWith("IU_ZAPR")) {
		 			ION501 ion501 = (ION501) XMLPersistence.load(ION501.class, file.getAbsolutePath());
		 			inn = ion501.getDocument().getSvNP().getNpJUL().getInnJUL();
		 			FIOType fio = ion501.getDocument().getPodpisant().getFio();
		 			firstName = fio.getImya();
		 			lastName = fio.getFamilia();
		 			patronymic = fio.getOtchestvo();
		 		} else {
					IMNSFileParser parser = new MNSXMLParser(file);
					parser.setCoding("Windows-1251");
					if (parser.parse())
					{
						inn = parser.getINN();
						kpp = parser.getKPP();
						firstName = parser.getFirstNameUP();
						lastName = parser.getLastNameUP();
						patronymic = parser.getOtchestvoUP();
					}
				}
		 	}
	   	} catch(Exception ex) {
	   		Log.error("Ошибка разбора файла отчетности", ex);
	   	}
	   	return new ReportFileProperty(inn, kpp, firstName, lastName, patronymic, MNSUtils.getNO2CodeFromFileName(file.getName()));
	   }
   /**
    * Builds and saves a separate document of the given type with the file as its only attachment,
    * plus fields that AddFileDoverMNS takes from the Dover. PACKET_ID is not set here; createDoc
    * copies it after linking.
    */
   public Doc createLinkDoc(String docType, File file, Dover dover) throws Exception
   {
		DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);

		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		if (mnsDocumentProperty == null)
            attachType = getAttachType();
        else
            attachType = mnsDocumentProperty.getAttachType();


        newDoc.setName(newDoc.getType().getName());
        
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
	    docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		newDoc.getContent().getAttaches().addAttach(docAttach);
		
	   //добавляем в документ поля мета данных
	    AddFileDoverMNS addFileDoverMNS =  new AddFileDoverMNS();
	    addFileDoverMNS.setDover(dover);
	    addFileDoverMNS.infillDoc(newDoc);
	    DocumentFactory.getInstance().saveDocument(newDoc);
       return newDoc;
   }

}
