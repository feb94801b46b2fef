/*
 * Imports tax-reporting files chosen by the user into the document store, creating one document
 * per file with the report attached. importDoc drives a run: it checks the number of unlocked
 * users against the licence hash and lets the user pick files. It then matches each name to a
 * DocTypeXMLCfg by regular-expression mask in preparefileImportMap, runs the configured checks per
 * file in prepareTable, shows the result table and passes the confirmed files to realImport. For
 * each file, importFile copies it to a working location, renaming it when configured, and builds a
 * declaration description. createDoc then creates and saves the document, runs fill procedures
 * loaded by class name, names it, sets destinations and records file and payer ids. The static
 * importPath, the singleton RealImportFilesCfg and the per-run fileProperty map carry state
 * between these phases, so init must run before importDoc, and preparefileImportMap must run
 * before prepareTable and importFile.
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
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.mns.doc.MNSXMLPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLPersistence;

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
import java.sql.SQLException;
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
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.BuhOtchImportUtil;
import ru.priretec.courier.deploy.util.BuhOtchXMLUtil;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;
import ru.priretec.courier.deploy.util.IdFile;

/**
 * The configuration is built once by init and kept in fields. The per-run state (progress
 * indicator, message helper, file property map, isAttach flag) is also kept in fields and is
 * replaced at the start of each importDoc call.
 */
public class MNSDocImport implements IImport{
    public long timeStart;

    /**
     * Maps a KND code to a report-type name. loadTypeReports fills it from a text file, and
     * getNameByKnd reads it when a configuration is marked typeReport5x.
     */
    private final Map<String, String> typeReportsMap = new HashMap<String, String>(1);
    /**
     * Static, so a directory set through getImportPath or setImportPath on one instance is seen by
     * all instances. It defaults to the Import folder under the working directory.
     */
    public static String importPath = new StringBuffer(System.getProperty("user.dir")).append(File.separator).append("Import").toString();

    /**
     * Returns the configuration of the first key pattern that matches the whole file name, in the
     * key set's iteration order. It returns null when the shared map is absent or no pattern
     * matches. Each pattern is compiled again on every call.
     */
    public DocTypeXMLCfg getCfgByKey(String fileName)  {
        if (DocTypeXMLCfgMap.getInstance()==null)
            return null;
        for (String pattern : DocTypeXMLCfgMap.getInstance().keySet()) {
            if (Pattern.compile(pattern)
                    .matcher(fileName)
                    .matches())
                return DocTypeXMLCfgMap.getInstance().get(pattern);
        }

        return null;
    }

    public String tmpPath = "IMPORT";
    public String coding = "Cp866";
    public String coding_info;
    public int attachCount;
    public AttachCount count_;
    public String year;
    public IProgressIndicator ip;
    /**
     * Stays -1 until an import run finishes. importDoc then stores the number of documents
     * created, or 0 when nothing was imported or the result window failed.
     */
    public int docCounter = -1;

    /**
     * Key under which the last chosen import directory is saved in the per-user file named by
     * getDefaultPathFileName.
     */
    private final static String PROP_PATH_KEY = "Path";
    public static String exchDescrAttachType = "MNSОписание файла обмена";
    /**
     * Document types handled by the text parser path; isXMLTypes treats every other type name as
     * XML.
     */
    private String[] TextTypes = {"MNS_AO", "MNS_BO", "MNS_QUERY"};
    public ShowMessage show_messag;
    private static final String attachTypeDefault = "MNSприложениеПисьма";

    /**
     * The check names below are used as keys in the per-file error maps, so a repeated check
     * replaces its own entry rather than adding a second one.
     */
    public String CHECK_INN_FLAG      =  "Проверка ИНН";
    public String CHECK_KODENO_FLAG   =  "Проверка кода НО";
    public String CHECK_DOV_FLAG      =  "Проверка наличия доверенности";
    public String CHECK_FIO_FLAG      =  "ФИО ФЛ уполномоченного представителя";
    /**
     * Report properties (INN, KPP, representative name) keyed by the original file name.
     * prepareTable fills it and createDoc reads it when looking for a power of attorney, so a file
     * must have passed through prepareTable before it is imported.
     */
    public HashMap<String, ReportFileProperty> fileProperty;

    /**
     * Element and attribute read by getYearReportForSRCHIS for files whose upper-cased names start
     * with NO_SCHRIS_FILE_NAME_PREFIX.
     */
    public static final String SRCHIS_DATA_REP_ELEM = "СодПерСвед";
    public static final String SRCHIS_DATA_REP_ATTR = "ДатаСредСпЧисл";
    public static final String NO_SCHRIS_FILE_NAME_PREFIX = "NO_SRCHIS";
    public static final String NO_DOHOBMED_FILE_NAME_PREFIX = "NO_DOHOBMED";
    public final String FILE_PREFIX_NO_BUHOTCH = "NO_BUHOTCH";

    /**
     * Main document type taken from the root configuration element. is2NDFLDetected compares it
     * with TWO_NDFL, ignoring case, and importDoc enables the report filter of the selection
     * dialog only when they differ.
     */
    private String mDocType = "";
    private String TWO_NDFL = "MNS_2NDFL";

    /**
     * Filled by prepareDocTypeXMLCfg with file-mask patterns mapped to configurations;
     * preparefileImportMap matches the selected files against these patterns.
     */
    DocTypeXMLCfgMap docTypeXMLCfgMap;

    public DocTypeXMLCfgMap getDocTypeXMLCfgMap() {
        return docTypeXMLCfgMap;
    }

    /**
     * The map must exist before prepareDocTypeXMLCfg adds to it. loadTypeReports then reads the
     * KND names file and throws IOException if that file cannot be opened.
     */
    public void init(Element xnode) throws Exception {
        docTypeXMLCfgMap = new DocTypeXMLCfgMap();
        prepareDocTypeXMLCfg(xnode);
        loadTypeReports();
    }

    //-----Выбирает файлы для импорта с помощью окна фильтр--------
    public int importDoc(IProgressIndicator pi) throws Exception {
        // A fresh property map and message helper are created for every run, so data from an
        // earlier run is not mixed in.
        fileProperty = new HashMap<String, ReportFileProperty>();
        show_messag = new ShowMessage(pi);

        // The count of unlocked users is checked against the licence hash. On failure the message
        // gives the licence count minus one as the limit, and the method returns 0 without
        // importing.
        if(!HashUtils.getInstance().checkHash(getUsersSize())) {
            show_messag.showYes("Превышено число пользователей, больше " + Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
            return 0;
        }
        ip = pi;
        // Loads the last saved directory before the selection dialog opens, so the dialog starts
        // there.
        getImportPath();
        RepSelectFiles repSelectFiles = new RepSelectFiles(ip.getParentComponent());
        repSelectFiles.addReportsFilter(!is2NDFLDetected());
        repSelectFiles.init(importPath, docTypeXMLCfgMap);
        // The selection dialog is a Runnable executed on the Swing event thread; this call waits
        // until it has run, and only then is its flist read.
        SwingUtilities.invokeAndWait(repSelectFiles);
        File[] flist = repSelectFiles.flist;
        // A null list means the user cancelled, which is reported by throwing EUserCancelled. An
        // empty array just returns 0.
        if(flist == null) {
            throw new EUserCancelled();
        }

        // The progress range is sized at four steps per file; later phases reset it to their own
        // sizes.
        ip.setSize(flist.length * 4);
        if (flist.length==0)
            return 0;

        // Saves the directory of the first selected file as the default for the next run.
        setImportPath(flist[0].getParent());

        // Registers a configuration for each selected name in RealImportFilesCfg; prepareTable and
        // importFile look names up there.
        preparefileImportMap(flist);

        try {
            // Runs the checks and gathers per-file attributes. Files that fail the access check
            // are left out of the returned map.
            Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);
            for (String key : preparedFilesMap.keySet()){
                if (RealImportFilesCfg.getInstance().containsKey(key)){
                    continue;
                }
                else{
                    RealImportFilesCfg.getInstance().remove(key);
                }
            }

            // Returns 0 without showing the table when no file survived preparation.
            if (preparedFilesMap.isEmpty())
                return 0;

            // The result dialog is built with the owner window of the progress indicator's
            // component as its parent. That owner is expected to be either a JFrame or a JDialog.
            Window parent = UITools.getComponentOwner(ip.getParentComponent());
            ResultImportTable showtable;

            if (parent instanceof JFrame)
                showtable =new ResultImportTable((JFrame)parent, RealImportFilesCfg.getInstance(), preparedFilesMap, ip, fileProperty);
            else
                showtable =new ResultImportTable((JDialog)parent, RealImportFilesCfg.getInstance(), preparedFilesMap, ip, fileProperty);

            // The dialog size is restored from the session state, and the dialog is centred on the
            // screen. For example, an 800-pixel-wide dialog on a 1920-pixel-wide screen gets x =
            // (1920 - 800) / 2 = 560. The state is saved again once setVisible returns.
            Properties state = Session.getSession().getStateHolder();
            showtable.restoreState(state, "ResultImportTable");
            Toolkit toolkit =  Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int dx = showtable.getWidth();
            int dy = showtable.getHeight();
            showtable.setSize(dx,dy);
            int x = (screenSize.width - dx)/2;
            int y =  (screenSize.height - dy) / 2;
            showtable.setLocation(x, y);
            showtable.setVisible(true);
            showtable.saveState(state, "ResultImportTable");
            // Only the files the user leaves selected in the result table are passed on for
            // import.
            List<File> filesForImport = showtable.getImportedFilesList();
            if (filesForImport!=null && filesForImport.size()>0)
                docCounter = realImport(filesForImport);
            else
                docCounter = 0;
        } catch (IOException ioe) {
            // An IOException from the result window is logged and counted as zero imported; any
            // other exception propagates to the caller.
            docCounter = 0;
            CommonUtils.logMessage("Ошибка запуска результирующего окна отображения", ioe, true);
        }

        return docCounter;
    }

    public void getImportPath() {
        // Reads the saved directory. An empty value, a directory that no longer exists, or an
        // IOException while reading the file all leave importPath unchanged.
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

    private boolean importFile(File file) throws Exception {

        File currentFileIn;

        try{
            // Works on the file returned after the read-only attribute is cleared. Any failure
            // here shows an error dialog and returns false, so realImport continues with the next
            // file.
            currentFileIn = FileUtil.unSetReadOnlyFile(file) ;
        } catch (Exception e){
            JOptionPane.showMessageDialog(null, "Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Both parsers are created up front and passed along. Which one is used depends on whether
        // the file is XML, and the code below checks each one for null before using it.
        MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
        MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);

        if (!FileUtil.checkAccessRights(currentFileIn)) {
            show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
            return false;
        }

        String fileAttachName_ = currentFileIn.getName();
        // The configuration must have been registered under this exact name by
        // preparefileImportMap.
        DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(fileAttachName_);
        String year;
        AttachCount count_ = null;
        String fileAttachName;
        // When changeName is set, the copy gets a counter suffix taken from AttachCount. The
        // counter is keyed by document type, current organisation system name and the year read
        // from the file with the configured encoding.
        if (xmlcfg.isChangeName()
                ){
                year = getYear(currentFileIn, xmlcfg.getCoding());
                count_ = new AttachCount(xmlcfg.getDocType(), Session.getSession().getCurrentOrg().getSystemName(), year);
                count_.setCount();
                // setCount is called before the counter is read back as a string and parsed to an
                // int.
                int attachCount = Integer.parseInt(count_.getCount());
                int countNumber;
                int cutCount;
                boolean newFormat = false;
                countNumber = 3;
                cutCount = 3;
                try{
                    // Names in the old style end in three digits. If the last three characters do
                    // not parse as a number, the name is treated as new style, with an extension
                    // after the counter.
                    String buff = fileAttachName_.substring(fileAttachName_.length() - 3);
                    Integer.parseInt(buff);
                }catch(NumberFormatException ex){
                    newFormat = true;
                }


                if (newFormat) {
                    countNumber = 6;
                    cutCount = 10;
                }

                // Worked example with attachCount 42. The old-style name ABC007 loses its last 3
                // characters and becomes ABC042. The new-style name REPORT_000001.xml loses its
                // last 10 characters (six digits, the dot and the extension) and becomes
                // REPORT_000042.xml once the extension is appended again.
                String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');
                fileAttachName = fileAttachName_.substring(0, fileAttachName_.length() - cutCount) + endFileName;
                if (newFormat)
                    fileAttachName = fileAttachName + "." + fileAttachName_.substring(fileAttachName_.length() - 3);
            }
            else {
                    fileAttachName = fileAttachName_;
            }

            Log.warn("Текущий файл: " + currentFileIn);

            String courPath = System.getProperty("user.dir");
            // The copy is made in the working directory under the configured tmpPath.
            File fileAttach = fileAttachCreate(courPath + File.separator + xmlcfg.getTmpPath() , fileAttachName);
            try{
                // If the copy fails the whole run stops, because this exception propagates out of
                // realImport and importDoc.
                FileUtil.transferFile(currentFileIn, fileAttach);
            }catch(IOException ioe){
                Log.error("Операция прервана.", ioe);
                throw new Exception("Операция прервана");
            }

            File description;

        try {
            // Names starting with ДОХОД or NO_NDFL2, compared in upper case, get the 2-NDFL
            // description; all other names get the general declaration description.
            if (currentFileIn.getName().toUpperCase().startsWith("ДОХОД") || currentFileIn.getName().toUpperCase().startsWith("NO_NDFL2")) {
                description = createDeclFileFor2NDFL(currentFileIn, mns_xmlparser, mns_txt_parser);
            } else {
                description = createDeclFile(currentFileIn, mns_xmlparser, mns_txt_parser, xmlcfg);
            }
        }
        catch (Exception e) {
            // A failure to build the description is logged and only this file is skipped; the
            // working copy stays where it was created.
            CommonUtils.logMessage("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e, true);
            return false;
        }
        try {
                // When createDoc returns false, both working files are removed. When it throws,
                // the exception is only logged. isAttach is cleared on both paths and on success.
                if (!createDoc(description, fileAttach, xmlcfg, count_, mns_txt_parser, mns_xmlparser, currentFileIn.getName())) {
                        fileAttach.delete();
                        description.delete();
                        Log.error("Ошибка при формировании документа для вложения " + fileAttach.getAbsolutePath());
                        CommonUtils.logMessage("Ошибка при формировании документа для вложения " + currentFileIn.getAbsolutePath(), null, true);
                        isAttach = false;
                        return false;
                }
            }
        catch (Exception e) {
                CommonUtils.logMessage("Ошибка создания документа: (файл " + fileAttach.getAbsolutePath() + " )", e, true);
                isAttach = false;
                return false;
        }

            // On success, both the selected source file and the working copy are deleted.
            currentFileIn.delete();
            fileAttach.delete();
            isAttach = false;
        return true;
    }

    //----------------------------------------------------------------------------------------------------------------

    //-------------------------------------пробегается по списку файлов и импортирует-------------------------------------
    public int realImport(List<File> flist) throws Exception {

        // Counts the files that importFile reports as imported. A false result moves on to the
        // next file, while an exception from importFile ends the loop and propagates. Progress
        // runs from 1 to the number of files.
        ip.setProcessedInfo("Импорт файлов");
        ip.setSize(flist.size());
        int successfullyImported = 0;
        int fileIdx = 0;
        for (File file : flist) {
            if (importFile(file)){
                successfullyImported++;
            }
            ip.setProgress(++fileIdx);
        }
        return successfullyImported;
    }

    //-----------------------------Заготовка для файла вложения (или его описания)----------------------------------------
    public static File fileAttachCreate (String path, String name) throws IOException {
        // Returns a File for the given name inside path. If a file of that name already exists it
        // is deleted; otherwise an empty file is created. Callers pass the returned File on for
        // writing.
        File text = new File(path, name);

        if(text.exists())
            text.delete();
        else
            text.createNewFile();

        return text;
    }
    //------------------Получить год-------------------------------------------------------------------------------------
    public String getYear(File fileRead, String coding) throws Exception {
        // Reads the file as text in the given encoding and takes the year from the last line that
        // starts with ИдДок:, compared ignoring case. If there is no such line, it returns an
        // empty string.
        String year = "";
        String s;

        FileInputStream fis = new FileInputStream(fileRead);
        BufferedReader print_read;
        try {
            // If the reader cannot be created, for example because the encoding name is unknown,
            // the stream is closed before the exception is rethrown.
            print_read = new BufferedReader(new InputStreamReader(fis, coding));
        } catch (Exception e) {
            fis.close();
            throw e;
        }
        try {
        while ((s = print_read.readLine()) != null) {
            // A line must be longer than six characters, so a line that holds only the prefix is
            // ignored.
            if (s.length() > 6)
                if (s.substring(0, 6).equalsIgnoreCase("ИдДок:")){
                    // The year is the two characters 24 positions after the colon. With the colon
                    // at index 5, characters 29 and 30 are taken, so a matching line shorter than
                    // 31 characters throws.
                    int beginindex = s.indexOf(":") + 24;
                    if (s.length() >= (beginindex + 2))
                        year = s.substring(beginindex, beginindex + 2);
                    else
                        throw new Exception("Идентификатор документа в файле заполнен неверно !");
                }
        }
        } finally {
            print_read.close();
        }


        return year;

    }
    //------------------------------------Процедура заполнения документа таблицы-------------------------------------------------------------
    public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) throws Exception {
        // Instantiates the configured procedure class by name with its no-argument constructor.
        // Text types get the text parser, other types get the XML parser and the type name. The
        // class must implement the matching interface or the cast fails. Exceptions propagate to
        // createDoc, which deletes the document.
        Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
        InFillDocTableProcedure proc;
        if (!isXMLTypes(docTypeName)) {
            proc = (InFillDocTableProcedure) Class.forName(infillParam.getClassName()).newInstance();
            proc.init(doc, mnsParser, infillParam.getElements(), infillParam.getTableName(), ip);
            proc.execute();
        } else {
            InFillDocTableProcedureXML proc2;
            proc2 = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
            proc2.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
            proc2.execute();
        }
    }
    //-----------------------------------Процедура заполнения полей документа-------------------------------------------------------
    public void infillDocFields(String docTypeName, Doc doc, InFillDocHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) {
        // Chooses between text and XML procedures in the same way as the table variant. Here,
        // however, failures are logged through CommonUtils.logMessage and rethrown wrapped in a
        // RuntimeException, which createDoc's catch also handles.
        Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());
        if (!isXMLTypes(docTypeName)) {
            try {
                InFillProcedure proc;
                proc = (InFillProcedure) Class.forName(infillParam.getClassName()).newInstance();
                proc.init(doc, mnsParser, infillParam.getElements(), ip);
                proc.execute();
            } catch (Exception e) {
                CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
                throw new RuntimeException(e);
            }
        } else {
            try {
                InFillProcedureXML proc;
                proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
                proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
                proc.execute();
            } catch (Exception e) {
                CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
                throw new RuntimeException(e);
            }
        }
    }


    //---------------------------Определяет, является ли тип документа XML-типом (не текстовым)---------------------------------------------------
    public boolean isXMLTypes(String _type) {
        // Comparison ignores case. For example, mns_bo gives false, while any other name,
        // including null, gives true.
        boolean res = true;
        for (String TextType : TextTypes) {
            if (TextType.equalsIgnoreCase(_type)) res = false;
        }
        return res;
    } //----------------------------------------------------------------------------------------------------------------

    /**
     * Counts the users that are not locked; importDoc checks this number against the licence.
     */
    public int getUsersSize() throws EDBException {
        int count =0;
        List<User> users = Session.getCoreManager().getUserManager().getUserList();
        for(User user : users)  {
           if (!user.isLocked())
                count++;
        }
        return count;
    }


    //------------------Создание документа-----------------------------------------------------------------------
    public boolean createDoc(File description, File fileAttach, DocTypeXMLCfg xmlcfg, AttachCount count_, MNSParser parser, MNSXMLParser xmlParser, String originalFileName) throws Exception{
        // Builds the document in a fixed order. It is saved once with the report attachment before
        // the fill procedures run, and it is deleted again if any fill procedure or the attribute
        // update fails. The method either returns true or throws; no path here returns false.
        DocType _docType;
        try {
            _docType = Session.getCoreManager().getDocTypeManager().getType(xmlcfg.getDocType());
        } catch (Exception e) {
            // count_ in this message is the counter object, which is null when changeName is off.
            throw new Exception("Ошибка получения типа документа (" + count_ + ")", e);
        }

        LocalOrg org = Session.getSession().getCurrentOrg();
        // The same package id goes on the report attachment, the description attachment and any
        // power-of-attorney attachment, so they all share it.
        String packageId = MNSUUIDFactory.getID();

        Doc doc;

        DocAttach newDoc_docAttach = MNSUtils.getDocAttach(xmlcfg.getFileAttacheType(), true);
        newDoc_docAttach.setDataFile(fileAttach);
        // The report attachment is created with removeSource false, unlike the description
        // attachment below, which uses true.
        newDoc_docAttach.setRemoveSource(false);
        newDoc_docAttach.getData().setTextParam(AttachParams.FileName,  fileAttach.getName());
        newDoc_docAttach.getData().setTextParam("PACKET_ID",  packageId);

        doc = DocumentFactory.getInstance().createDocument(_docType);
        doc.setOrg(org);

        try {
            // Runs the New fill group for the type. A FileNotFoundException is wrapped; other
            // exceptions propagate. At this point the document has not been saved yet.
            FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
        } catch (FileNotFoundException e) {
            throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
        }

        doc.getContent().getAttaches().addAttach(newDoc_docAttach);
        DocumentFactory.getInstance().saveDocument(doc);


        // Each configured fill procedure runs in list order with the real document type. The first
        // failure deletes the saved document and rethrows, so later procedures do not run.
        if (!xmlcfg.getInfillDoc().isEmpty()) {
            try {
                for (InFillDocHolder infillParameters : xmlcfg.getInfillDoc())
                    infillDocFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
            }catch (Exception ex) {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }

        if (!xmlcfg.getInfillTable().isEmpty()) {
            try {
                for (InFillDocTableHolder infillParameters : xmlcfg.getInfillTable())
                    infillDocTableFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
            }catch (Exception ex)  {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }

        // With typeReport5x the name comes from the KND code in the attached file, looked up in
        // knd_names.txt; an unknown code leaves the name unset. MNS_BO documents are named from
        // the rows of their filled table. All other documents take the type name, replaced by the
        // configured description when that is non-empty.
        if (xmlcfg.isTypeReport5x()) {
            String knd = MNSUtils.getParameter(fileAttach, "КНД", null);
            String nameByKnd = getNameByKnd(knd);
            if (nameByKnd != null)
                doc.setName(nameByKnd);
        } else if (doc.getField("AttachmentType").getValue().equalsIgnoreCase("MNS_BO")) {    //поле вида отчета заполнили, берем имя
            StringBuffer sb = new StringBuffer();
            IDocTable docTable = doc.getContent().getTable("Table_MNSDocs");

            for (int i = 0; i < docTable.getRowCount(); i++) {
                ITableRow tableRow = docTable.getRow(i);
                String value = (String) tableRow.getValue("TDL_DECL_NAME");
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(value);
            }
            // Row names are joined with newlines. Text over 255 characters is cut to the first
            // 255 characters.
            if (sb.length() > 255) {
                doc.setName(sb.substring(0, 255));
            } else {
                doc.setName(sb.toString());
            }
        } else {
            doc.setName(doc.getType().getName());
            if (xmlcfg.getDocTypeDescription() != null && !xmlcfg.getDocTypeDescription().isEmpty())
                doc.setName(xmlcfg.getDocTypeDescription());
        }

        // Destinations taken from the document's own data are used first. Without them, default
        // destinations are set only when this is the main organisation.
        List<DocDestination> dest = MNSUtils.getDestination(doc);
        if (dest != null && dest.size() > 0)
            Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
        else if (ExchangeUtil.isMainOrg())
            Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);

        // Description attachment: created with removeSource true and given its own ID_FILE id
        // besides the shared package id.
        DocAttach newDoc_docAttachInfo = MNSUtils.getDocAttach(xmlcfg.getInfoAttacheType());
        newDoc_docAttachInfo.setDataFile(description);
        newDoc_docAttachInfo.setRemoveSource(true);
        newDoc_docAttachInfo.getData().setTextParam(AttachParams.FileName,  description.getName());
        newDoc_docAttachInfo.getData().setTextParam("PACKET_ID",  packageId);
        newDoc_docAttachInfo.getData().setTextParam("ID_FILE",  MNSUUIDFactory.getID());
        doc.getContent().getAttaches().addAttach(newDoc_docAttachInfo);

        // A blank name, meaning empty or only whitespace, falls back to the configured
        // description.
        if (doc.getName() == null || doc.getName().matches("\\s*")) {
            doc.setName(xmlcfg.getDocTypeDescription());
        }

        // The second save stores the name, the description attachment and the imported flag. After
        // it, the working file name is stored under FILENAME, and a failure there deletes the
        // document.
        doc.setImported(true);
        DocumentFactory.getInstance().saveDocument(doc);
        try {
            setExtendedDocAttributes(doc, fileAttach.getName());
        } catch (Exception e) {
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
        }

        //заполняем идентификаторы файла и платильщиков
        if (!isXMLTypes(xmlcfg.getRealDocType())) {
            String idFile = parser.getMNSDocument().getIdFile();
            IdFile.setIDFile(doc.getDBID(), idFile);
            List<String> idDocs = new ArrayList<String>(1);
            List<MNSPayer> payers = parser.getMNSDocument().getPayers();
            for (MNSPayer payer : payers) {
                if (!idDocs.contains(payer.getDocId())) {
                    IdDoc.setIDFile(doc.getDBID(), payer.getDocId());
                    idDocs.add(payer.getDocId());
                }
            }
        } else {
            List<String> idDocs = new ArrayList<String>(1);
            int paerSize = xmlParser.getDocPayersSize();
            for (int i = 0; i < paerSize; i++) {
                String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
                if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
                    IdDoc.setIDFile(doc.getDBID(), docid);
                    idDocs.add(docid);
                }
            }
        }

        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        // Power-of-attorney handling and accounting-report post-processing run only when isAttach
        // is false. For organisations reported by MNSUtils.getISUP, and for every type except bank
        // notices, the user may supply a power of attorney; a null file means none was given.
        // Failures here are logged and do not undo the document.
        if (!isAttach) {
            try {
                if (MNSUtils.getISUP(localOrg.getSystemName())) {
                    if (!doc.getType().getSystemName().equalsIgnoreCase("MNS_BANK_NOTICE")) {
                        // Looked up by the original selected name, which is the key prepareTable
                        // used, not by the possibly renamed copy.
                        ReportFileProperty reportFileProperty = fileProperty.get(originalFileName);
                        File doverFile = getDoverFile(reportFileProperty, originalFileName, fileAttach);
                        if (doverFile != null) {
                            Doc linkDoc = linkAndCreateDover(doc, doverFile, packageId);
                            // The linked power-of-attorney document gets the same destination rule
                            // as the report document.
                            if (dest != null && dest.size() > 0)
                                Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
                            else if (ExchangeUtil.isMainOrg())
                                Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
                        }
                    }
                }
            } catch (Exception e) {
                CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
            }

            // NO_BUHOTCH files in format 5.02 or 5.03 with a year or quarter reporting period get
            // extra processing by BuhOtchImportUtil, using the import directory.
            if (fileAttach.getName().toUpperCase().startsWith(FILE_PREFIX_NO_BUHOTCH)) {
                BuhOtchXMLUtil boXml = new BuhOtchXMLUtil(fileAttach);
                if (boXml.isVersion502() || boXml.isVersion503()) {
                    if (boXml.isYearPeriodOtch() || boXml.isQuarterPeriodOtch()) {
                        BuhOtchImportUtil boImport = new BuhOtchImportUtil(importPath, fileAttach, doc);
                        boImport.execute();
                    }

                }

            }
        }
        return true;
    }


    //-----------------------------Создание документа прикрепления (в том числе и доверенность)-------------------------------------------------------
    public Doc createLinkDoc(String docType, File file, String packageId) throws Exception {
        // Creates a document of the given type, attaches the file, fills the document from that
        // file parsed as a Dover XML, and saves it. The file must load as a Dover document or
        // XMLPersistence.load fails before anything is saved.
        Doc newDoc;

        DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
        newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
        MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
        String attachType;
        // The attachment type comes from the MNSDocumentProperty registered for the type, or from
        // getAttachType's default when there is none.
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
        Dover dover = (Dover) XMLPersistence.load(Dover.class, file.getAbsolutePath());
        addFileDoverMNS.setDover(dover);
        addFileDoverMNS.infillDoc(newDoc);


        DocumentFactory.getInstance().saveDocument(newDoc);

        return newDoc;
    } //----------------------------------------------------------------------------


    //      Загружает соответствие КНД и наименований видов отчетов

    public void loadTypeReports() throws IOException {
        // Clears earlier entries, so a repeated init reloads the names instead of merging them.
        if (!typeReportsMap.isEmpty()) {
            typeReportsMap.clear();
        }

        // The path is relative to the working directory and the file is read as Windows-1251.
        File file = new File("Nalog/knd_names.txt");
        BufferedReader br;
        String buff;
        br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"));
        while ((buff = br.readLine()) != null) {
            // Each line of the form key=value adds one entry. StringTokenizer skips empty tokens,
            // so the line =x yields a single token and is ignored, and a=b=c stores a mapped to b.
            // A later duplicate key replaces an earlier one.
            StringTokenizer st = new StringTokenizer(buff, "=");
            if (st.countTokens() > 1) {
                typeReportsMap.put(st.nextToken(), st.nextToken());
            }
        }
        br.close();
    }

    /**
     * Returns null for an unknown code and for null.
     */
    public String getNameByKnd(String knd) {
        return typeReportsMap.get(knd);
    }

    //------------------Создание декларации----------------------------------------------------------------------
    public File createDeclFile(File formFile, MNSXMLParser mns_xmlparser, MNSParser mns_txt_parser, DocTypeXMLCfg xmlcfg) throws Exception{

        // Builds the description attachment for a general report. Its values come from getFormMap,
        // and any missing value becomes an empty string.
        MNSDeclaration decl;
        File resultFile;
         //извлекаем из формы реквизиты для декларации
        Map<String, String> payersform = getFormMap(formFile, mns_xmlparser, mns_txt_parser);

        // A null map means the file yielded no payer or form. The user gets a dialog and the
        // import of this file fails.
        if(payersform == null) {
            JOptionPane.showMessageDialog(ip.getParentComponent(), "Ошибка разбора файла " + formFile.getName(), "Ошибка разбора файла", JOptionPane.INFORMATION_MESSAGE);
            Log.error("Ошибка разбора файла " + formFile.getName() + " Метод getFormMap(formFile) вернул null");
            throw new Exception("Ошибка разбора файла " + formFile.getName());
        }

        String nameForm = (payersform.get("TDL_DECL_NAME") == null) ? "" : payersform.get("TDL_DECL_NAME");
        String KNDForm = (payersform.get("TDL_DECL_CODE") == null) ? "" : payersform.get("TDL_DECL_CODE");
        String year = (payersform.get("TDL_PERIOD_YEAR") == null ) ? "" : payersform.get("TDL_PERIOD_YEAR");
        String code = (payersform.get("TDL_PERIOD_CODE") == null) ? "" : payersform.get("TDL_PERIOD_CODE");

        // For NO_SRCHIS files the year comes from the file itself through getYearReportForSRCHIS,
        // and the period code is passed as null. A missing file or an XML error gives an empty
        // year.
        if (formFile.getName().toUpperCase().startsWith(NO_SCHRIS_FILE_NAME_PREFIX)) {
            try {
                year = getYearReportForSRCHIS(formFile);
            } catch (FileNotFoundException e) {
                Log.error("Не найден файл сведений о среднесписочной численности работниковдля разбора", e);
                year = "";
            } catch (XMLStreamException e) {
                Log.error("Ошибка при разборе файла сведений о среднесписочной численности работниковдля разбора", e);
                year = "";
            }
            code = null;
        }

        // NO_DOHOBMED files keep the year from the form but pass the period code as null.
        if (formFile.getName().toUpperCase().startsWith(NO_DOHOBMED_FILE_NAME_PREFIX)) {
            code = null;
        }

        // The tax-office code falls back to one parsed from the file name, using XML or text rules
        // as the file requires. If that is empty too, the description cannot be built and an
        // exception ends the import of this file.
        String kno = (payersform.get("kno") ==  null) ? "" : payersform.get("kno");

        if (kno.equals("")) {
            if (MNSUtils.isXMLFile(formFile)) {
                kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
                if (kno.equals("")) {
                    CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
                    throw new Exception("Не возможно сформировать документ \"Декларация\"");
                }
            } else {
                kno = MNSUtils.getKNOFromFile(formFile.getName(), false);
                if (kno.equals("")) {
                    CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"", null, true);
                    throw new Exception("Не возможно сформировать документ \"Декларация\"");
                }
            }

        }
        // The second code falls back to the file name in the same way, but an empty result is
        // accepted here.
        String kno2 = (payersform.get("TDL_PROG_NAME") ==  null) ? "" : payersform.get("TDL_PROG_NAME");
        if (kno2.equals("")) {
            if (MNSUtils.isXMLFile(formFile))
                kno2 = MNSUtils.getKNO2FromFile(formFile.getName(), true);
            else
                kno2 = MNSUtils.getKNO2FromFile(formFile.getName(), false);
        }

        // An empty form name falls back to the configured description.
        if (nameForm.equals("")) {
            nameForm = xmlcfg.getDocTypeDescription();
        }

        // The description is written to TR_DEKL.xml in the temp directory, replacing any earlier
        // file of that name.
        decl = new MNSDeclaration(nameForm,
                KNDForm,
                "1",
                year,
                code,
                kno,
                kno2,
                fileAttachCreate(CFile.getTmpDirectory().getPath()
                , "TR_DEKL.xml"));

        resultFile = decl.createAttach();
        return resultFile;
    }

    /**
     * Builds the description for 2-NDFL files using getFormMap2NDFL, which takes the first payer
     * and its first form. A missing KND falls back to a fixed code, and a missing year becomes
     * empty.
     */
    public File createDeclFileFor2NDFL(File formFile, MNSXMLParser xmlParser, MNSParser txt_parser) throws Exception {
        MNSDeclarationFor2NDFL decl;
        File resultFile;
        Map<String, String> payersform = getFormMap2NDFL(formFile, xmlParser, txt_parser);
        if(payersform == null) {
            throw new Exception("Ошибка разбора файла " + formFile.getName());
        }
        String kndForm = payersform.get("TDL_DECL_CODE");
        if (kndForm==null)
            kndForm = "1151078";
        String periodYear = payersform.get("TDL_PERIOD_YEAR");
        if (periodYear==null)
            periodYear = "";

        String kno = payersform.get("kno");
        if (kno==null)
            kno = "";

        // An empty tax-office code is taken from КодНО, then from ИФНСНА, then from the file name;
        // without an XML parser the method fails at once. Unlike createDeclFile, an empty code
        // from the file name does not throw here.
        if (kno.isEmpty()) {
            if (xmlParser == null) {
                CommonUtils.logMessage("Не возможно сформировать документ \"Декларация\"",
                        null, true);
                throw new Exception("Не возможно сформировать документ \"Декларация\"");
            }
            if (xmlParser.getParam("КодНО")!=null)
                kno = xmlParser.getParam("КодНО");
            if (kno.equals("")) {
                if (xmlParser.getParam("ИФНСНА")!=null)
                    kno = xmlParser.getParam("ИФНСНА");
                else
                    kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
            }
        }

        decl = new MNSDeclarationFor2NDFL("2-НДФЛ",
                kndForm,
                periodYear,
                kno,
                fileAttachCreate(CFile.getTmpDirectory().getPath()
                        , "TR_NDFL2.xml"));

        resultFile = decl.createAttach();
        return resultFile;
    }

    /**
     * Stores the given file name under FILENAME among the document's extended attributes, keyed by
     * its DB id.
     */
    public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("FILENAME",filename);
        DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
    }

    /**
     * Each iteration overwrites result, so this returns the form info of the last payer for XML
     * files, or of the last form of the last payer for text files. It returns null when there are
     * no payers or forms.
     */
    public Map<String, String> getFormMap(File fileForm, MNSXMLParser xmlParser, MNSParser txt_parser) throws Exception {
        Map<String, String> result = null;
        if (MNSUtils.isXMLFile(fileForm)) {
            if (xmlParser == null)
                throw new Exception("Ошибка разбора файла отчетности: " + fileForm.getName());
            for (int i = 0; i< xmlParser.getDocPayersSize(); i++) {
                MNSXMLPayer mnsXMLPayer = xmlParser.getPayers().get(i);
                mnsXMLPayer.setKNO2(xmlParser.getKNO2());
                DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(fileForm.getName());
                String docType = xmlcfg.getDocType();
                // Each XML payer first gets KNO2, a version and the real document type.
                // Configurations of type NO_NALOG use version 5.01 instead of the file's ВерсФорм.
                if(docType.equals("NO_NALOG")) mnsXMLPayer.setVersion("5.01");
                else mnsXMLPayer.setVersion(xmlParser.getParam("ВерсФорм"));

                mnsXMLPayer.setDocType(xmlcfg.getRealDocType());
                result = mnsXMLPayer.getFormInfo(new MNSTaxDeclaration(), xmlParser.getPayer(i));
            }
        } else {
            if (txt_parser == null)
                throw new Exception("Ошибка разбора файла отчетности: " + fileForm.getName());
            for (int payer_id = 0; payer_id < txt_parser.getDocPayersSize(); payer_id++) {
                MNSPayer current_payer = txt_parser.getMNSDocument().getPayers().get(payer_id);
                String formatVersion = txt_parser.getMNSDocument().getFormatVersion();
                String typeInfo = txt_parser.getMNSDocument().getTypeInfo();
                // The format version and type info are set through static MNSPayer setters before
                // the forms of each payer are read.
                MNSPayer.setVers(formatVersion);
                MNSPayer.setKND(typeInfo);

                for (int form_id = 0; form_id < current_payer.getFormHeaders().size(); form_id++) {
                    result = current_payer.getFormInfo(new MNSTaxDeclaration(), form_id + 1);
                }
            }
        }
        return result;
    }

    /**
     * Unlike getFormMap, this returns on the first payer and its first form, and returns null when
     * there is none.
     */
    private Map<String, String> getFormMap2NDFL(File fileForm, MNSXMLParser xmlParser, MNSParser txt_parser) throws Exception {
        if (MNSUtils.isXMLFile(fileForm)) {
            if (xmlParser == null)
                throw new Exception("Ошибка разбора файла отчетности: " + fileForm.getName());
            for (int i = 0; i< xmlParser.getDocPayersSize(); i++) {
                MNSXMLPayer mnsXMLPayer = xmlParser.getPayers().get(i);
                mnsXMLPayer.setKNO2(xmlParser.getKNO2());
                DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(fileForm.getName());
                String docType = xmlcfg.getDocType();
                if (docType.equals("NO_NALOG")) {
                    mnsXMLPayer.setVersion("5.01");
                } else {
                    mnsXMLPayer.setVersion(xmlParser.getParam("ВерсФорм"));
                }

                mnsXMLPayer.setDocType(xmlcfg.getRealDocType());
                return mnsXMLPayer.getFormInfo(new MNSTaxDeclaration(), xmlParser.getPayer(i));
            }
        } else {
            if (txt_parser == null)
                throw new Exception("Ошибка разбора файла отчетности: " + fileForm.getName());
            for (int payer_id = 0; payer_id < txt_parser.getDocPayersSize(); payer_id++) {
                MNSPayer current_payer = txt_parser.getMNSDocument().getPayers().get(payer_id);
                String formatVersion = txt_parser.getMNSDocument().getFormatVersion();
                String typeInfo = txt_parser.getMNSDocument().getTypeInfo();
                MNSPayer.setVers(formatVersion);
                MNSPayer.setKND(typeInfo);
                int form_count = current_payer.getFormHeaders().size();

                for (int form_id = 0; form_id < form_count; form_id++) {
                    return current_payer.getFormInfo(new MNSTaxDeclaration(), form_id + 1);
                }
            }
        }
        return null;
    }

    /**
     * Returns one entry per accessible file, keyed by name. preparefileImportMap must have
     * registered each name first. The size is shown in whole bytes, for example 1536 bytes gives
     * 1536 (байт).; the date uses dd.MM.yyyy HH:mm:ss.
     */
    public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
        ip.setProcessedInfo("Подготовка списка файлов для отображения");
        ip.setSize(flist.length);
        Map<String, FileAttributeHolder> fileAttr = new HashMap<String, FileAttributeHolder>(1);
        File currentFileIn;
        String fileSize, fileDate;
        Map<String, String> fileCheckErrors;

        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        // The organisation INN is read once and compared with the INN in each file name.
        String localOrgINN_ = MNSUtils.getInnBySystemName(localOrg.getSystemName());

        for (int i = 0; i < flist.length; i++) {
            currentFileIn = flist[i];
            fileSize = new BigDecimal(currentFileIn.length()).setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " (байт).";

            SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            fileDate = formatter1.format(new Date(currentFileIn.lastModified()));

            //снимаем с файла атрибут "только для чтения", если требуется
            currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);
            // A file that is still not accessible is reported and left out of the map, so it
            // cannot be chosen for import.
            if (!FileUtil.checkAccessRights(currentFileIn)) {
                show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
            } else {
                DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get(currentFileIn.getName());
                MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
                MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);
                ReportFileProperty reportFileProperty = getReportFileProperty(currentFileIn, xmlParser, txtParser);
                // Configured checks run only when the configuration lists any. Their errors share
                // one map with the INN, tax-office and power-of-attorney checks below, and the
                // file counts as clean only if that map ends up empty.
                if (!xmlcfg.getChecks().isEmpty())
                    fileCheckErrors = checkProc(xmlcfg.getChecks(), currentFileIn, xmlParser, txtParser);
                else fileCheckErrors = new HashMap<String, String>(1);
                // Stored under the original name so that createDoc can read it later.
                fileProperty.put(currentFileIn.getName(), reportFileProperty);

                boolean isINNCheck  =  checkInn(currentFileIn, fileCheckErrors, localOrgINN_);
                boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);
                checkDoverToUP(fileCheckErrors, localOrg, reportFileProperty);

                // The holder keeps the original array entry, the clean flag, date, size, the
                // earlier-import flag and the INN and tax-office results.
                fileAttr.put(currentFileIn.getName(), new FileAttributeHolder(flist[i],
                                                                                fileCheckErrors == null || fileCheckErrors.isEmpty(),
                                                                                fileDate,
                                                                                fileSize,
                                                                                checkOriginalFileName(currentFileIn.getName(), fileCheckErrors),
                                                                                isINNCheck,
                                                                                isCodeNOCheck));
                // Cancellation is checked once per accessible file, after the file has been
                // processed; progress uses the zero-based index.
                ip.checkCancelled();
                ip.setProgress(i);
            }
        }
        return fileAttr;
    }

    public boolean checkCodeNO(File currentFileIn, Map<String, String> fileCheckErrors)  {
                // Returns true when the tax-office code in the file name equals the system name of
                // any cached external organisation. An empty code, no match or a database error
                // adds an error under CHECK_KODENO_FLAG and returns false.
                String fileCodeNo = MNSUtils.getNOCodeFromFileName(currentFileIn.getName());
                if (fileCodeNo.length() == 0){
                    fileCheckErrors.put(CHECK_KODENO_FLAG, "Не найден Код Налогового органа в имени файла");
                } else {
                    try {
                        Iterator iter = ExchangeUtil.getCacheExternalOrg().iterator();
                        while (iter.hasNext()) {
                            ExternalOrg org = (ExternalOrg) iter.next();
                            if (org.getSystemName().equals(fileCodeNo))
                                return true;
                        }
                    } catch (EDBException ex) {
                        Log.error("Ошибка проверки кода НО", ex);
                    }
                       fileCheckErrors.put(CHECK_KODENO_FLAG, "В имени файла указан не зарегистрированный в программе код налогового органа: " + fileCodeNo + "!");

                }
        return false;
    }

    public boolean checkInn(File currentFileIn, Map<String, String> fileCheckErrors, String localOrgInn) {
        // Compares the INN in the file name with the organisation's INN as exact strings. An empty
        // INN records a not-found message, and a different INN records a mismatch message.
        String innFromFileName = MNSUtils.getInnFromFileName(currentFileIn.getName());
        if (innFromFileName.length() == 0) {
            fileCheckErrors.put(CHECK_INN_FLAG, "Не найден ИНН в имени файла");
        } else if (!innFromFileName.equals(localOrgInn)) {
            fileCheckErrors.put(CHECK_INN_FLAG, "ИНН в имени файла: " +
                    innFromFileName + " не соответствует ИНН организации");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns true without checking when isAttach is set, or when the organisation is not UP; a
     * directory error counts as not UP. Otherwise both KPP and INN must be present in the file and
     * at least one power of attorney must be found.
     */
    public boolean checkDoverToUP(Map<String, String> fileCheckErrors, LocalOrg localOrg, ReportFileProperty reportFileProperty) {
        boolean localIsUp = false;
        if (isAttach)
            return true;
        try {
            localIsUp = MNSUtils.getISUP(localOrg.getSystemName());
        } catch (SQLException ex) {
            Log.error("Ошибка работы со справочником", ex);
        }
        if (!localIsUp) {
            return true;
        }
        String kpp = reportFileProperty.getKpp();
        String inn = reportFileProperty.getInn();
        if (kpp == null || kpp.length() == 0) {
            fileCheckErrors.put(CHECK_DOV_FLAG, "Не найден КПП в файле. Поиск доверенности невозможен!");
        } else if (inn == null || inn.length() == 0) {
            fileCheckErrors.put(CHECK_DOV_FLAG, "Не найден ИНН в файле. Поиск доверенности не возможен!");
        } else {
            try {
                List<DoverProperty> dover = MNSUtils.getDover(reportFileProperty);

                if (dover.isEmpty()) {
                    // The message names KPP and INN according to which search modes are active,
                    // then adds the representative's full name.
                    StringBuffer sb = new StringBuffer("Не найдено доверенностей для ");
                    if (MNSUtils.isFindToKPP())
                        sb.append(" КПП ").append(kpp);

                    if (MNSUtils.isFindToINN())
                        sb.append(" ИНН ").append(inn);

                    sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
                    fileCheckErrors.put(CHECK_DOV_FLAG, sb.toString());
                } else {
                    return true;
                }
            } catch (Exception e) {
                CommonUtils.logMessage("Ошибка при выполнении проверки наличия доверенности", e, true);
                StringBuffer msg = new StringBuffer("Ошибка при выполнении проверки наличия доверенности").append(e.getMessage());
                fileCheckErrors.put(CHECK_DOV_FLAG, msg.toString());
            }
        }

        return false;
    }

    /**
     * Returns false only when some error text contains импортировался ранее and the name contains
     * no .TXT in any case. For example, a.xml with such an error gives false, while a.txt gives
     * true.
     */
    public boolean checkOriginalFileName(String fileName, Map<String, String> fileCheckErrors) {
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


    //---------------------------пробегается по списку проверок-------------------------------------
    public Map<String, String> checkProc(List<CheckHolder> checkList,  File currentFileIn, MNSXMLParser xmlParser, MNSParser txtParser) {
        // First runs a structure pre-check. A missing parser for the file's kind, or an XML file
        // without payers, returns a single structure error and skips the configured checks.
        Map<String, String> errorsMap = new HashMap<String, String>(1);
        try {
            if (!MNSUtils.isXMLFile(currentFileIn)) {
                if (txtParser == null) {
                    errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
                    return errorsMap;
                }
            } else {
                if (xmlParser == null) {
                    errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
                    return errorsMap;
                }
                if (null == xmlParser.getPayers()) {
                    errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
                    return errorsMap;
                }
            }
        }catch (Exception ex){
            CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: " ,ex, true);
        }

        // Each check class is created by name and run in list order, with the progress text
        // showing the check name.
        for ( CheckHolder checkParameters : checkList) {
            ip.setProcessedInfo(checkParameters.getName());
            String checkName = checkParameters.getName();
                Log.info("Запущена процедура проверки: "+ checkName);
            try{
                    CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
                    proc.initAttachName(currentFileIn.getName());
                    proc.init(currentFileIn, checkParameters.getCheckElement(), ip, txtParser);
                    String error = "";

                try {
                    error = proc.check();
                } catch (Exception ex) {
                    CommonUtils.logMessage("Возникла ошибка при проверке файла " + currentFileIn + "\n" +
                            "Импорт будет продолжен",ex, true);
                }
                // A null result means the check passed and adds no entry.
                if (error!=null)
                    errorsMap.put(checkName, error);
            } catch (Exception ex) {
                CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: " ,ex, true);
                StringBuffer msg = new StringBuffer("Ошибка при выполнении процедуры проверки: ").append(ex.getMessage());
                errorsMap.put(checkName, msg.toString());
                return errorsMap;
            }
        }
        return errorsMap;
    }

    //сопоставляет выбранные файлы с настройками импорта по маскам имен файлов
    public void preparefileImportMap(File[] files){
        // Every mask is tried against each file, so when several masks match, the last one in the
        // key set's order wins. fName.matches needs the whole name to match. Nothing is registered
        // when the configuration map is empty.
        ip.setProcessedInfo("Подготовка к импорту");


        if (docTypeXMLCfgMap == null || docTypeXMLCfgMap.isEmpty())
            return;

        int fSize = files.length;
        for (int i = 0; i < fSize; i++) {
            String fName = files[i].getName();
            for (String pattern : docTypeXMLCfgMap.keySet()) {
                if (fName.matches(pattern))
                    RealImportFilesCfg.getInstance().put(fName, docTypeXMLCfgMap.get(pattern));
                }
            ip.setProgress(i);
            }
    }

    //----------------------------Возвращает корневой элемент конфигурационного файла--------------------
    protected Element getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {
        // Parses the import configuration file into a DOM tree and returns its root element.
        Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
        return xdoc.getDocumentElement();
    }

    public boolean is2NDFLDetected(){
        return mDocType.equalsIgnoreCase(TWO_NDFL);
    }

    //----------------------------Подготовка конфигурационных параметров импорта--------------------
    public void prepareDocTypeXMLCfg(Element node) throws Exception {

        // Root attributes (name, mainDocType, attachment types, encodings, tmpPath) are shared by
        // every configuration built here. One DocTypeXMLCfg is made per matching element and keyed
        // by its filemask. The filetype attribute is read without a null check, and a missing
        // configImportFile throws.
        DocTypeXMLCfgMap cachedDocTypeXMLCfgMap = new DocTypeXMLCfgMap();
        NodeList nodez = node.getChildNodes();
        String name = node.getAttribute("name");
        String mainDocType = node.getAttribute("mainDocType");
        mDocType = mainDocType;
        String attachType = node.getAttribute("attachtype");
        String infoAttachType = node.getAttribute("infoattachtype");

        String infoattachcoding = node.getAttribute("infoattachcoding");
        String tmpPath = node.getAttribute("tmpPath");
        String coding = node.getAttribute("coding");


        //  tmpPath - путь к директории для временного хранения обрабатываемого файла
        // attachTypes - вид вложения
        for (int i = 0; i < nodez.getLength(); i++) {
            Node nd = nodez.item(i);
            String nName = nd.getNodeName();
            if (nd.getAttributes() != null) {
                // getElementsByTagName searches the whole subtree of the root, so nested elements
                // with the same tag are included.
                NodeList nodes = node.getElementsByTagName(nName);
                int nodelen = nodes.getLength();
                String pattern = null;
                for (int j = 0; j < nodelen; j++) {
                    Node el2 = nodes.item(j);
                    NamedNodeMap attrs = el2.getAttributes();
                    DocTypeXMLCfg xmlcfg = new DocTypeXMLCfg(
                            coding,
                            infoattachcoding,
                            tmpPath,
                            attrs.getNamedItem("filetype").getNodeValue());
                            xmlcfg.setRealDocType(nName);
                    if (attrs.getNamedItem("filemask") != null) {
                        pattern = attrs.getNamedItem("filemask").getNodeValue();
                        xmlcfg.setPattern(pattern);
                    }

                    String configImportFile = (attrs.getNamedItem("configImportFile") == null)?
                            null : attrs.getNamedItem("configImportFile").getNodeValue();

                    if (configImportFile == null || configImportFile.length() == 0)
                        throw new Exception("Файл конфигурации импорта для " + nName + " не задан!");
                    // Without mainDocType, each element's tag is its document type. With it, all
                    // configurations share the main type, while the tag stays as the real type
                    // that decides text or XML handling.
                    if (mainDocType == null || mainDocType.length() == 0)
                        xmlcfg.setDocType(nName);
                    else
                        xmlcfg.setDocType(mainDocType);

                    if (attrs.getNamedItem("filetype") != null)
                        xmlcfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
                    xmlcfg.setFileAttacheType(attachType);       // system attach type
                    xmlcfg.setInfoAttacheType(infoAttachType);

                    // Boolean.parseBoolean gives true only for true in any case; an absent
                    // attribute keeps the configuration's default.
                    if (attrs.getNamedItem("changeName") != null)
                        xmlcfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
                    if (attrs.getNamedItem("parseDoc") != null)
                        xmlcfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
                    if (attrs.getNamedItem("typeReport5x") != null)
                        xmlcfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));

                    // Each configuration loads its own import file and takes its info, field,
                    // table and check parameters from that file's root element.
                    Element elemImport = getFileImport(configImportFile);
                    xmlcfg.setInfillInfoMapParameters(elemImport);
                    xmlcfg.setInfillMapParameters(elemImport);
                    xmlcfg.setInfillTableMapParameters(elemImport);
                    xmlcfg.setCheckMapParameters(elemImport);

                    // A later element with the same mask replaces the earlier one in both maps.
                    docTypeXMLCfgMap.put(pattern, xmlcfg);
                    cachedDocTypeXMLCfgMap.put(pattern, xmlcfg);
                }
            }
        }
        // The cached map is stored under the root's name attribute.
        CachedImportCfg.getInstance().put(name, cachedDocTypeXMLCfgMap);
    } //----------------------------------------------------------------------------------------------------------------


    /**
     * Updates the shared path and overwrites the user's saved file with this single property.
     */
    public void setImportPath(String parent) throws IOException {
        importPath = parent;
        File fileName = getDefaultPathFileName();

        //нет файла - создать, есть файл - перезаписать
        ConfigProp conf = new ConfigProp();
        conf.setProperty(PROP_PATH_KEY, parent);
        conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");

    }

    /**
     * Builds the per-user file ProfileDir/<login>/defualtPath.cfg; getImportPath reads the same
     * file.
     */
    public File getDefaultPathFileName() {
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);
        return new File(userProfilePath, "defualtPath.cfg");
    }

    public String getAttachType() {
        return attachTypeDefault;
    }

    /**
     * XML example: NO_ABC_1234_5678_x.xml gives 5678. Text example:
     * O0123456789_012345678_12345678_a.txt gives the last four of the eight digits, 5678. Without
     * a full match the result is empty.
     */
    public String getKno2FromNBOFile(File file) throws IOException {
        String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
        String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$";
        String pattern;
        String result = "";

        if (MNSUtils.isXMLFile(file))
            pattern = patternVer45;
        else
            pattern = patternVer23;

        Pattern pat = Pattern.compile(pattern);
        Matcher matcher = pat.matcher(file.getName());
        if (matcher.matches())
            result = matcher.group(1);
        return result;
    }

    /**
     * For text files every payer is visited and the last one's INN and KPP are kept. docPayersSize
     * stays -1 when no parser applies. Parse errors are logged, and whatever was read up to that
     * point is returned.
     */
    public ReportFileProperty getReportFileProperty(File file, MNSXMLParser xmlParser, MNSParser txtParser) {
        String inn = null;
        String kpp = null;
        String firstName = null;
        String lastName = null;
        String patronymic = null;
        int docPayersSize = -1;

        try {
            if (!MNSUtils.isXMLFile(file)) {
                if (txtParser != null) {
                    docPayersSize = txtParser.getDocPayersSize();

                    for (int payer_id = 0; payer_id < docPayersSize; payer_id++) {
                        MNSPayer current_payer = txtParser.getMNSDocument().getPayers().get(payer_id);
                        inn = current_payer.getINN();
                        kpp = current_payer.getKPP();
                        String fio = txtParser.getMNSDocument().getUPFIO();
                        if (fio != null) {
                            // The representative's name is split on commas as last name, first
                            // name and patronymic, and only when there are at least three parts.
                            String[] str = fio.split(",");
                            if (str.length >= 3) {
                                lastName = str[0];
                                firstName = str[1];
                                patronymic = str[2];
                            }
                        }
                    }
                }
            } else if (xmlParser != null) {
                inn = xmlParser.getINN();
                kpp = xmlParser.getKPP();
                firstName = xmlParser.getFirstNameUP();
                lastName = xmlParser.getLastNameUP();
                patronymic = xmlParser.getOtchestvoUP();
                docPayersSize = xmlParser.getDocPayersSize();
            }
        } catch (Exception ex) {
            Log.error("Ошибка разбора файла отчетности", ex);
        }
        return new ReportFileProperty(inn, kpp, firstName, lastName, patronymic, MNSUtils.getNO2CodeFromFileName(file.getName()), docPayersSize);
    }

    /**
     * Shows the power-of-attorney dialog owned by the progress indicator's window; createDoc
     * treats a null result as no file.
     */
    public File getDoverFile(ReportFileProperty reportFileProperty, String originalFileName, File fileAttach) throws Exception {
        CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()), reportFileProperty, originalFileName, fileAttach.getName());
        return createrDover.execute();
    }

    /**
     * Creates the MNS_DOV document, links it to the report document and saves the report document
     * again.
     */
    public Doc linkAndCreateDover(Doc doc, File doverFile, String packageId) throws Exception {
        Doc linkDoc = createLinkDoc("MNS_DOV", doverFile, packageId);
        CommonUtils.createLink(doc, linkDoc);
        DocumentFactory.getInstance().saveDocument(doc);
        return linkDoc;
    }

    public void setAttach(boolean attach) {
        isAttach = attach;
    }

    /**
     * When set, createDoc skips power-of-attorney and accounting-report handling and
     * checkDoverToUP passes every file; importFile clears it after createDoc.
     */
    public boolean isAttach = false;


    /**
     * Streams the XML with external entities disabled and stops at the first СодПерСвед element,
     * taking its ДатаСредСпЧисл attribute, trimmed. The event reader is closed before the file
     * stream, and the stream is closed even if closing the reader fails.
     */
    public String getYearReportForSRCHIS(File file) throws XMLStreamException, FileNotFoundException {
        String result="";
        XMLInputFactory f=XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        FileInputStream fileStream = new FileInputStream(file);
        XMLStreamReader xmlStreamReader=f.createXMLStreamReader(fileStream);
        XMLEventReader r=f.createXMLEventReader(xmlStreamReader);
        try {
            search:
            while (r.hasNext()) {
                XMLEvent event = r.nextEvent();
                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (SRCHIS_DATA_REP_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        for (Iterator i = start.getAttributes(); i.hasNext(); ) {
                            Attribute attr = (Attribute) i.next();
                            if (SRCHIS_DATA_REP_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                result = attr.getValue().trim();
                                break;
                            }
                        }
                        break search;
                    }
                }
            }
        } finally {
            try {
                r.close();
            } finally {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    Log.error("Ошибка закрытия файла " + file, e);
                }
            }
        }
        xmlStreamReader.close();
        //год отчета равен на единицу меньше года окончания подачи сведений о СС
        String[] date = result.split("\\.");
        int year = 0;
        // Only a date with three dot-separated parts gives a year; for example 15.01.2021 gives
        // 2020. Anything else gives an empty string.
        if (date.length == 3) {
            year = Integer.parseInt(date[2]) - 1;
            return Integer.toString(year);
        }
        return "";
    }
}
