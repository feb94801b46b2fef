/*
 * Imports tax-office report files chosen by the user, checks them and turns each accepted file
 * into a stored document with attachments. init parses a configuration element into settings keyed
 * by file mask. importDoc then runs the file-selection dialog, matches each chosen name against
 * the masks, runs configured and built-in checks in prepareTable, and shows the results table from
 * which the user picks the files to import. realImport passes each picked file to importFile,
 * which copies it to a temporary folder, builds a description attachment and calls createDoc to
 * create, fill, route and save the document, optionally linking a power-of-attorney document.
 * realImportFilesCfg and fileProperty are filled during preparation and keyed by file name, and
 * import reads them later, so init must run before importDoc and preparation before realImport.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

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
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

/**
 * Импорт заявлений с выбором типов
 *
 */
public class MNSAppImport implements IImport {

    /**
     * время начала процесса импорта
     */
    public long timeStart;
    /**
     * map из имени файла, типа отчета и названия типа отчета
     */
    private final Map<String, String> typeReportsMap = new HashMap(1);

    /**
     * Keyed by the filemask regular expression of each configuration element, not by a file name;
     * filled by prepareDocTypeXMLCfg and matched against selected names in preparefileImportMap.
     */
    private Map<String, DocTypeXMLCfg> DocTypeXMLCfgMap;// map из имени файла, типа отчета и параметров типа отчета
    /**
     * Keyed by the actual selected file name and pointing to the settings of the mask it matched;
     * prepareTable and importFile look files up here by name.
     */
    private Map<String, DocTypeXMLCfg> realImportFilesCfg;// map из имени файла, типа отчета и параметров типа отчета для автоматического импорта

    /**
     * путь для импорта файлов
     */
    public static String importPath = System.getProperty("user.dir") + "\\Import";
    /**
     * переменная для хранения пути (Темповая папка)
     */
    public String tmpPath = "IMPORT";
    /**
     * кодировка перекодируемого файла
     */
    public String coding = "Cp866";
    /**
     * кодировка информационного файла
     */
    public String coding_info;
    /**
     * уникальный номер вложения
     */
    public int attachCount;
    /**
     * инкрементированное значение типа attachcount
     */
    public AttachCount count_;
    public String year; // считываемое значение года (2 числа)
    /**
     * Set by importDoc and then read by prepareTable, checkProc, the fill procedures and
     * createDoc, so those methods rely on importDoc having assigned it first.
     */
    public IProgressIndicator ip; // прогресс-индикатор
    /**
     * значение количества импортированных документов
     */
    public int docCounter = -1;
    /**
     * Параметр файла с параметрами программы, в котором хранится последний выбранный каталог импорта
     */
    private static final String PROP_PATH_KEY = "Path";
    /**
     * Тип вложения для хранения описасния файла обмена
     */
    public static String exchDescrAttachType = "MNS" + "Описание файла обмена";
    /**
     * Created anew by each importDoc call around the same progress indicator; prepareTable and
     * importFile show their messages through it.
     */
    public ShowMessage show_messag;// класс вывода сообщений
    /**
     * тип вложения по умолчанию
     */
    private static final String attachTypeDefault = "MNS" + "Заявление";

    /**
     * These strings serve as keys in a file's error map, so a later write under the same key
     * replaces the earlier message; checkInn, checkCodeNO and checkDoverToUP each write under one
     * of the first three.
     */
    public String CHECK_INN_FLAG = "Проверка ИНН";// флаг отсутствия ИНН в файле для проверок
    public String CHECK_KODENO_FLAG = "Проверка кода НО";// флаг отсутствия кода налогового органа
    public String CHECK_DOV_FLAG = "Проверка наличия доверенности";// флаг отсутствия доверенности
    public String CHECK_FIO_FLAG = "ФИО ФЛ уполномоченного представителя";// флаг
    /**
     * Report properties per selected file name, rebuilt on each importDoc run by prepareTable and
     * read by createDoc under the original name for the power-of-attorney search.
     */
    private HashMap<String, ReportFileProperty> fileProperty; // свойства файла

    /**
     * Конструктор класса
     */
    public MNSAppImport() {

    }

    /**
     * Инициализация объекта
     *
     * @param xnode xml-данные
     */
    public void init(Element xnode) throws Exception {

        // init only parses settings, but it reads every referenced import configuration file, so a
        // missing configImportFile attribute or an unreadable file makes init itself fail.
        prepareDocTypeXMLCfg(xnode);
    }

    /**
     * Выполнить импорт выбранных файлов
     *
     * @param pi
     * @throws Exception
     * @return количество успешно импортированных документов
     */
    public int importDoc(IProgressIndicator pi) throws Exception {
        // Reset per run so properties gathered for an earlier selection are not picked up for
        // files with the same name.
        fileProperty = new HashMap<String, ReportFileProperty>();
        show_messag = new ShowMessage(pi);
        // License gate: the number of unlocked users from getUsersSize is passed to the hash
        // check, and a failure stops the import before any dialog opens, returning 0.
        if (!HashUtils.getInstance().checkHash(getUsersSize())) {
            show_messag.showYes("Превышено число пользователей, больше " + Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
            return 0;
        }
        ip = pi;

        // Получим путь для импорта файлов, установленный пользователем (из файла "defualtAppPath.cfg")
        getImportPath(); // importPath всегда != null

        RepSelectFiles repSelectFiles = new RepSelectFiles(ip.getParentComponent());
        repSelectFiles.init(importPath, DocTypeXMLCfgMap);

        File[] flist;

        // The selection dialog is a Runnable executed on the Swing event thread; invokeAndWait
        // blocks until it finishes, so flist is read only after the user has chosen. A null list
        // is reported as EUserCancelled, while an empty array yields 0.
        SwingUtilities.invokeAndWait(repSelectFiles);
        flist = repSelectFiles.flist;

        if (flist == null) {
            throw new EUserCancelled();
        }

        // Sizes the indicator before any work; prepareTable and realImport later reset it to their
        // own totals.
        ip.setSize(flist.length * 4);

        if (flist.length == 0) {
            return 0;
        }

        // The folder of the first chosen file is stored as the next default before matching, so it
        // is kept even if no file ends up imported.
        setImportPath(flist[0].getParent());

        // Must precede prepareTable, which looks each file's settings up in realImportFilesCfg by
        // name.
        preparefileImportMap(flist);
        try {
            Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);
            for (String key : preparedFilesMap.keySet()) {
                if (realImportFilesCfg.containsKey(key)) {
                    continue;
                } else {
                    realImportFilesCfg.remove(key);
                }

            }
            // An empty map, for example when every file failed the access check in prepareTable,
            // ends the run with 0 before any window is shown.
            if (preparedFilesMap.isEmpty()) {
                return 0;
            }

            // The results window takes the owner window of the indicator's component; an owner
            // that is not a JFrame is used as a JDialog.
            Window parent = UITools.getComponentOwner(ip.getParentComponent());

            ResultImportTable showtable;

            if (parent instanceof JFrame) {
                showtable = new ResultImportTable((JFrame) parent, realImportFilesCfg, preparedFilesMap, ip, fileProperty);
            } else {
                showtable = new ResultImportTable((JDialog) parent, realImportFilesCfg, preparedFilesMap, ip, fileProperty);
            }

            // Saved window state is restored from the session state holder before showing and
            // written back under the same key once the window returns.
            Properties state = Session.getSession().getStateHolder();
            showtable.restoreState(state, "ResultImportTable");

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int dx = showtable.getWidth();
            int dy = showtable.getHeight();
            showtable.setSize(dx, dy);
            // Centres the window: on a 1920 by 1080 screen an 800 by 600 window gets x = (1920 -
            // 800) / 2 = 560 and y = (1080 - 600) / 2 = 240.
            int x = (screenSize.width - dx) / 2;
            int y = (screenSize.height - dy) / 2;
            showtable.setLocation(x, y);
            showtable.setVisible(true);

            showtable.saveState(state, "ResultImportTable");

            // The list is read after setVisible returns; a null or empty list means nothing was
            // picked and the count becomes 0.
            List<File> filesForImport = showtable.getImportedFilesList();
            if (filesForImport != null && filesForImport.size() > 0) {
                docCounter = realImport(filesForImport);
            } else {
                docCounter = 0;
            }

        } catch (IOException ioe) {
            // Only an IOException from the table stage is absorbed here and counted as 0 imports;
            // other exceptions propagate to the caller.
            docCounter = 0;
            CommonUtils.logMessage("Ошибка запуска результирующего окна отображения", ioe, true);
        }

        return docCounter;
    }

    /**
     * Получить путь импорта файлов, установленный пользователем (из файла "defualtAppPath.cfg")
     */
    public void getImportPath() {
        // The static importPath changes only when the per-user settings file gives a non-empty
        // path that exists on disk, so a missing file, a read error or a removed folder keeps the
        // previous value.
        File fileName = getDefaultPathFileName();
        try {
            ConfigProp conf = new ConfigProp(fileName.getPath());
            String path = conf.getProperty(PROP_PATH_KEY);

            if (path == null || path.length() == 0) {
                return;
            }

            if (!new File(path).exists()) {
                return;
            }

            importPath = path;
        } catch (IOException e) {
        }
    }

    /**
     * Выполнить импорт заданного файла
     *
     * @param file файл
     * @return TRUE - файл импортирован без ошибок, FALSE при наличии ошибок
     */
    private boolean importFile(File file) throws Exception {
        File currentFileIn;
        // Снятие атрибута "Только для чтения"
        try {
            // A failure to clear the read-only attribute shows a modal error and skips the file;
            // from here on the method works on the returned File rather than the argument.
            currentFileIn = FileUtil.unSetReadOnlyFile(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    null,
                    "Ошибка переноса файла " + file + "в папку Tmp/Import", "Ошибка импорта", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Both parsers are built for the same file and handed to createDoc, which reads payer
        // document ids from the XML one.
        MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);

        MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);

        if (!FileUtil.checkAccessRights(currentFileIn)) {
            show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
            return false;
        }

        String fileAttachName_ = currentFileIn.getName();
        String fileAttachName;

        DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(fileAttachName_);
        // Stays null when the settings do not ask for renaming and is then passed to createDoc as
        // is.
        AttachCount count_ = null;

        // Renaming replaces the trailing counter of the name with the next value of a counter kept
        // per document type, organization and year, the year coming from getYear.
        if (xmlcfg.isChangeName()) {
            String year = getYear(currentFileIn, xmlcfg.getCoding());
            count_ = new AttachCount(xmlcfg.getDocType(), Session.getSession().getCurrentOrg().getSystemName(), year);
            count_.setCount();
            int attachCount = Integer.parseInt(count_.getCount());
            int countNumber = 3;
            int cutCount = 3;
            // Проверить на новый формат ФНС
            String buff;
            // The naming format is told apart by the last three characters: if they parse as an
            // integer the name ends in a three-digit counter, otherwise it is taken to end in an
            // extension.
            boolean newFormat = false;
            try {
                buff = fileAttachName_.substring(fileAttachName_.length() - 3);
                Integer.parseInt(buff);
            } catch (NumberFormatException ex) {
                newFormat = true;
            }
            if (newFormat) {
                // 3 предыдущих цифры изменились на 6
                countNumber = 6;
                cutCount = 10; // 10 суммарное количество отрезаемых символов в конце
            }

            // Old format: 'ABC_001' with counter 7 cuts 3 characters and gives 'ABC_' + '007'. New
            // format: 'NO_X_0001_123456.xml' cuts the last 10 characters ('123456.xml'), pads 7 to
            // '000007' and re-appends '.xml', giving 'NO_X_0001_000007.xml'.
            String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');

            fileAttachName = fileAttachName_.substring(0, fileAttachName_.length() - cutCount) + endFileName;

            if (newFormat) {
                // добавить в конец расширение файла
                fileAttachName = fileAttachName + "." + fileAttachName_.substring(fileAttachName_.length() - 3);
            }
        } else {
            fileAttachName = fileAttachName_;
        }

        Log.warn("Текущий файл: " + currentFileIn);
        // The copy goes into the configured temporary folder under the working directory, carrying
        // the possibly renamed name; the source file keeps its own name.
        String courPath = System.getProperty("user.dir");
        File fileAttach = fileAttachCreate(courPath + File.separator + xmlcfg.getTmpPath(), fileAttachName);

        //получить вложение
        try {
            // A failed copy aborts the whole import run, whereas the other per-file errors below
            // only return false.
            FileUtil.transferFile(currentFileIn, fileAttach);
        } catch (IOException ioe) {
            Log.error("Операция прервана.", ioe);
            throw new Exception("Операция прервана");
        }

        //  получить документ-основание
        File description;
        try {
            // The description is built from the source file because createDescription needs the
            // tax office code carried in that file's name.
            description = createDescription(currentFileIn);
        } catch (Exception e) {
            CommonUtils.logMessage("Ошибка создания дескриптора для " + fileAttach.getAbsolutePath() + " )", e, true);
            return false;
        }
        try {
            // createDoc receives the source name so it can find this file's entry in fileProperty,
            // which prepareTable filled under the names it saw.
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
        // Both the source and the temporary copy are removed only after success; on the failure
        // paths they stay, except that a false result from createDoc removes the copy and the
        // description.
        currentFileIn.delete();
        fileAttach.delete();
        return true;
    }

    /**
     * Выполнить импорт - Добавить файл в программу
     *
     * @param flist список импортируемых файлов
     * @return Общее число импортированных документов
     * @throws Exception
     */
    public int realImport(List<File> flist) throws Exception {
        // One indicator step per file; each file counts once when importFile returns true, and an
        // exception from importFile ends the loop and propagates, leaving the files after it
        // unprocessed.
        ip.setProcessedInfo("Импорт файлов");
        ip.setSize(flist.size());
        int successfullyImported = 0;
        int fileIdx = 0;
        for (File file : flist) {

            if (importFile(file)) {
                successfullyImported++;
            }

            ip.setProgress(++fileIdx);

        } //импорт файлов (цикл)
        return successfullyImported;
    }

    /**
     * Создать файл.
     *
     * @param path путь к новому файлу
     * @param name имя нового файла
     */
    public static File fileAttachCreate(String path, String name) throws IOException {
        // An existing file of that name is deleted, otherwise an empty one is created; the
        // returned File points at that path in either case.
        File text = new File(path, name);

        if (text.exists()) {
            text.delete();
        } else {
            text.createNewFile();
        }
        return text;
    }

    /**
     * Получить значение двух цифр года из секции "ИдДок" файла НБО.
     *
     * @param fileRead импортируемый файл
     * @param coding кодировка файла
     * @return значение года из файла
     */
    public String getYear(File fileRead, String coding) throws Exception {

        // Every line is scanned, so when several lines start with 'ИдДок:' in any case the last
        // one wins, and the result is the empty string if none does. The two characters start 24
        // positions after the first colon: with the colon at index 5 they are characters 29 and
        // 30, and a line shorter than 31 characters raises an exception.
        String year = "";
        FileInputStream fis = new FileInputStream(fileRead);
        BufferedReader print_read;
        // The reader is created on its own so the stream can be closed if the encoding name is
        // rejected; afterwards closing the reader in finally also closes the stream.
        try {
            print_read = new BufferedReader(new InputStreamReader(fis, coding));
        } catch (Exception e) {
            fis.close();
            throw e;
        }
        String s;
        try {
            while ((s = print_read.readLine()) != null) {
                if (s.length() > 6 && s.substring(0, 6).equalsIgnoreCase("ИдДок:")) {
                    int beginindex = s.indexOf(":") + 24;
                    if (s.length() >= beginindex + 2) {
                        year = s.substring(beginindex, beginindex + 2);
                    } else {
                        throw new Exception("Идентификатор документа в файле заполнен неверно !");
                    } //if
                } //if
            } //while
        } finally {
            print_read.close();
        }
        return year;
    } //getYear

    /**
     * Заполнить поля табличной части документа.
     *
     * @param docTypeName имя документа
     * @param doc документ
     * @param infillParam
     * @param mnsParser
     * @param mnsXMLParser
     */
    public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) throws Exception {

        Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());

        // The procedure class is named in the import configuration and created by reflection
        // through its no-argument constructor; any failure, including a class of the wrong type,
        // propagates unchanged to createDoc, which then deletes the document.
        InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
        proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
        proc.execute();

    }

    /**
     * Заполнить поля документа.
     *
     * @param docTypeName имя документа
     * @param doc документ
     * @param infillParam
     * @param mnsParser
     * @param mnsXMLParser
     */
    public void infillDocFields(String docTypeName, Doc doc, InFillDocHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) {

        Log.info("Запущена процедура заполнеия полей документа : " + infillParam.getName());

        try {
            // Created the same way as table procedures, but failures are logged here and rethrown
            // wrapped in a RuntimeException, which createDoc's catch also handles.
            InFillProcedureXML proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();

            proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
            proc.execute();
        } catch (Exception e) {
            CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
            throw new RuntimeException(e);
        }
    }

    /**
     * Получить количество доступных пользователей
     */
    public int getUsersSize() throws EDBException {
        // Counts each user that is not locked; importDoc passes this number to the license hash
        // check.
        int count = 0;
        List<User> users = Session.getCoreManager().getUserManager().getUserList();
        Iterator iter = users.iterator();
        while (iter.hasNext()) {
            User user = (User) iter.next();
            if (!user.isLocked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Формирование объекта документа
     *
     * @param description описание вложения
     * @param fileAttach файл вложения
     * @param xmlcfg конфигурационный XML
     * @param count_ количество импортированных вложений
     * @param parser парсер текстового формата
     * @param xmlParser парсер xml формата
     * @param originalFileName
     */
    public boolean createDoc(File description, File fileAttach, DocTypeXMLCfg xmlcfg, AttachCount count_, MNSParser parser, MNSXMLParser xmlParser, String originalFileName) throws Exception {

        DocType _docType;
        try {
            // A failure here is rethrown with the counter object in the message, which is null
            // when renaming was off.
            _docType = Session.getCoreManager().getDocTypeManager().getType(xmlcfg.getDocType());
        } catch (Exception e) {
            throw new Exception("Ошибка получения типа документа ("
                    + count_ + ")", e);
        }

        LocalOrg org = Session.getSession().getCurrentOrg();

        // This one package id is written as PACKET_ID into the main attachment, the description
        // attachment and any power-of-attorney attachment.
        String packageId = MNSUUIDFactory.getID();

        // The imported copy becomes the main attachment; removeSource is false here but true for
        // the description below, and importFile deletes the copy itself after success.
        DocAttach newDoc_docAttach = MNSUtils.getDocAttach(xmlcfg.getFileAttacheType(), true);
        newDoc_docAttach.setDataFile(fileAttach);
        newDoc_docAttach.setRemoveSource(false);
        newDoc_docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
        newDoc_docAttach.getData().setTextParam("PACKET_ID", packageId);

        Doc doc = DocumentFactory.getInstance().createDocument(_docType);
        doc.setOrg(org);

        try {
            // The 'New' fill group runs on the content before the attachment is added and the
            // document is first saved.
            FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
        } catch (FileNotFoundException e) {
            throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
        }
        // ДОБАВИТЬ В КОНТЕНТ ДОКУМЕНТА ВЛОЖЕНИЕ
        doc.getContent().getAttaches().addAttach(newDoc_docAttach);
        // The document is saved before the fill procedures run, which is why their failures below
        // delete it instead of simply dropping it.
        DocumentFactory.getInstance().saveDocument(doc);
        // A failing field or table procedure propagates and deletes the document.
        if (!xmlcfg.getInfillDoc().isEmpty()) {
            try {
                for (InFillDocHolder infillParameters : xmlcfg.getInfillDoc()) {
                    infillDocFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
                }
            } catch (Exception ex) {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }
        // Table procedures run only after every field procedure has succeeded.
        if (!xmlcfg.getInfillTable().isEmpty()) {
            try {
                for (InFillDocTableHolder infillParameters : xmlcfg.getInfillTable()) {
					infillDocTableFields(xmlcfg.getRealDocType(), doc, infillParameters, parser, xmlParser);
                }
            } catch (Exception ex) {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }
        doc.setName(doc.getType().getName());
        // Destinations derived from the document take priority; only when there are none and this
        // installation is the main organization are default destinations applied. The same list is
        // reused for the power-of-attorney document.
        List<DocDestination> dest = MNSUtils.getDestination(doc);
        if (dest != null && dest.size() > 0) {
            Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, dest);
        } else {
            if (ExchangeUtil.isMainOrg()) {
                Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
            }
        }
        DocAttach newDoc_docAttachInfo = MNSUtils.getDocAttach(xmlcfg.getInfoAttacheType());

        newDoc_docAttachInfo.setDataFile(description);
        newDoc_docAttachInfo.setRemoveSource(true);
        newDoc_docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
        newDoc_docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
        // ID_FILE gets a fresh id, distinct from the shared PACKET_ID.
        newDoc_docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

        //добавить в контент вложения
        doc.getContent().getAttaches().addAttach(newDoc_docAttachInfo);
        // The pattern \s* matches the whole name only when it is empty or all whitespace, in which
        // case the configured description is used.
        if (doc.getName() == null || doc.getName().matches("\\s*")) {
            doc.setName(xmlcfg.getDocTypeDescription());
        }

        doc.setImported(true);
        // Second save, now with both attachments, the imported flag and the final name; the
        // extended attributes come afterwards because they are stored against the document's
        // database id, and their failure deletes the document.
        DocumentFactory.getInstance().saveDocument(doc);
        try {
            setExtendedDocAttributes(doc, fileAttach.getName());
        } catch (Exception e) {
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
        }
        // Collects distinct non-empty document ids over all payers of an XML file so each id is
        // written once for this document; a file without an XML parser writes none.
        List<String> idDocs = new ArrayList(1);

        //Вставка дополнительных полей
        int paerSize = xmlParser == null ? 0 : xmlParser.getDocPayersSize();
        for (int i = 0; i < paerSize; i++) {
            String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
            if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
                IdDoc.setIDFile(doc.getDBID(), docid);
                idDocs.add(docid);
            }

        }

        // Поиск доверенности
        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        // The power-of-attorney step runs only when the local organization is an authorized
        // representative. Any exception in it is just logged, so the main document stays imported
        // and createDoc still returns true.
        try {
            if (MNSUtils.getISUP(localOrg.getSystemName())) {
                ReportFileProperty reportFileProperty = fileProperty.get(originalFileName);
                CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()),
                        reportFileProperty, originalFileName, fileAttach.getName());
                // A null result means no power-of-attorney file was produced, and nothing is
                // linked.
                File doverFile = createrDover.execute();
                if (doverFile != null) {

                    // createLinkDoc builds and saves the linked document with the same package id;
                    // the main document is saved again afterwards so the link is stored.
                    Doc linkDoc = createLinkDoc("MNS_DOV", doverFile, createrDover.getDover(), packageId);

                    MNSUtils.createLink(doc, linkDoc);

                    DocumentFactory.getInstance().saveDocument(doc);

                    if (dest != null && dest.size() > 0) {
                        Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
                    } else {
                        if (ExchangeUtil.isMainOrg()) {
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

    /**
     * Builds and saves a separate document of the given type holding the file as an attachment.
     * The attachment type comes from the property entry for the type's system name, falling back
     * to getAttachType when there is none; AddFileDoverMNS fills the document from the parsed
     * power of attorney before the save.
     */
    public Doc createLinkDoc(String docType, File file, Dover dover, String packageId) throws Exception {
        DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
        Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
        String attachType;
        MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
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
        addFileDoverMNS.infillDoc(newDoc);

        DocumentFactory.getInstance().saveDocument(newDoc);
        return newDoc;
    }

    /**
     * typeReportsMap starts empty, and any key not in it gives null.
     */
    public String getNameByKnd(String knd) {
        return typeReportsMap.get(knd);
    }

    /**
     * Сформировать описание документа-основания.
     *
     * @param formFile файл
     * @return файл-дескриптор
     */
    public File createDescription(File formFile) throws Exception {
        // The tax office code comes from the file name; an empty code stops this file with an
        // exception, which importFile catches and turns into a false result. The descriptor is
        // always written to the same fixed name in the temporary directory through
        // fileAttachCreate.
        String kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
        if (kno.equals("")) {
            Log.error("Не возможно сформировать документ \"Заявление\"", null);
            throw new Exception("Не возможно сформировать документ \"Заявление\"");
        }
        ApplicationHelper appHelper = new ApplicationHelper(formFile);
        MNSApplicatoionDescription appDescr = new MNSApplicatoionDescription(MNSUtils.getKNOFromFile(formFile.getName(), true),
                appHelper.getNumDocNP(), fileAttachCreate(CFile.getTmpDirectory().getPath(), "TR_ZVLRPOK.xml"));
        return appDescr.createAttach();
    }

    /**
     * Stores the attachment file name as the FILENAME parameter against the document's database
     * id, which is why createDoc calls it only after saving.
     */
    public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
        Map<String, Object> params = new HashMap(1);
        params.put("FILENAME", filename);
        DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
    }

    /**
     * Вывод информации на табличную форму
     *
     * @param flist - список файлов для импорта
     * @throws java.lang.Exception
     */
    public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
        // Builds one row per usable file, keyed by name; files failing the access check are
        // reported and left out, so the map can be smaller than the array.
        ip.setProcessedInfo("Подготовка списка файлов для отображения");
        ip.setSize(flist.length);
        Map<String, FileAttributeHolder> fileAttr = new HashMap(1);
        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());
        for (int i = 0; i < flist.length; i++) {
            File currentFileIn = flist[i];

            // Size and date are taken before the read-only attribute is cleared. setScale(0) on a
            // whole byte count changes nothing, so 2048 bytes shows as '2048 (байт).'.
            String fileSize = new BigDecimal(currentFileIn.length()).setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " (байт).";
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String fileDate = formatter1.format(new Date(currentFileIn.lastModified()));

            currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);

            if (!FileUtil.checkAccessRights(currentFileIn)) {
                show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
                continue;
            }

            // Settings come from realImportFilesCfg, so preparefileImportMap must already have run
            // for these files.
            DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(currentFileIn.getName());
            MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
            MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);

            ApplicationHelper appHelper = new ApplicationHelper(currentFileIn);
            ReportFileProperty reportFileProperty = appHelper.getReportFileProp();

            Map<String, String> fileCheckErrors; // хэш ошибок проверки файла
            // When the configuration lists no checks, the error map is empty.
            if (!xmlcfg.getChecks().isEmpty()) {
                // checkProc may return early holding only a structure error.
                fileCheckErrors = checkProc(xmlcfg.getChecks(), currentFileIn, xmlParser, txtParser);
            } else {
                fileCheckErrors = new HashMap(1);
            }
            // свойства файла
            fileProperty.put(currentFileIn.getName(), reportFileProperty);

            // The INN, tax office code and power-of-attorney checks add their messages to the same
            // map after the configured checks, so the pass flag computed below reflects all of
            // them.
            boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN);
            boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);

            checkDoverToUP(fileCheckErrors, localOrg, reportFileProperty);
            // These two flags are kept in the holder on their own and add nothing to the error
            // map.
            boolean isCustomsUnionNeedsUP = checkCustomsUnionNeedsUP(currentFileIn);
            boolean isCustomsUnionDisabledTransit = isTransitNotSetted(currentFileIn);

            // The holder keeps the file from the original array while the key is its name; two
            // selected files with the same name share one entry, the later one kept.
            fileAttr.put(currentFileIn.getName(), new FileAttributeHolder(flist[i],
                    fileCheckErrors == null || fileCheckErrors.isEmpty(),
                    fileDate,
                    fileSize,
                    checkOriginalFileName(currentFileIn.getName(), fileCheckErrors),
                    isINNCheck,
                    isCodeNOCheck,
                    isCustomsUnionNeedsUP,
                    isCustomsUnionDisabledTransit));

            ip.checkCancelled(); // проверка отмены
            // Progress is set to the zero-based index, so the last file reports length - 1.
            ip.setProgress(i);

        }
        return fileAttr;
    }

    /**
     * An empty code from the file name fails at once; otherwise the code must equal the system
     * name of some cached external organization. A database error while reading the cache is
     * logged and ends in the same 'not registered' message, so a lookup failure counts as a failed
     * check.
     */
    public boolean checkCodeNO(File currentFileIn, Map<String, String> fileCheckErrors) {
        String fileCodeNo = MNSUtils.getNOCodeFromFileName(currentFileIn.getName());
        if (fileCodeNo.length() == 0) {
            fileCheckErrors.put(CHECK_KODENO_FLAG, "Не найден Код Налогового органа в имени файла");
            return false;
        }
        try {
            for (Object item : ExchangeUtil.getCacheExternalOrg()) {
                ExternalOrg org = (ExternalOrg) item;
                if (org.getSystemName().equals(fileCodeNo)) {
                    return true;
                }
            }
        } catch (EDBException ex) {
            Log.error("Ошибка проверки кода НО", ex);
        }
        fileCheckErrors.put(CHECK_KODENO_FLAG, "В имени файла указан не зарегистрированный в программе код налогового органа: " + fileCodeNo + "!");
        return false;
    }

    /**
     * Passes only on an exact match: '7701234567' from the name against an organization INN of
     * '7701234567' passes, while an empty parse or any other value stores a message under
     * CHECK_INN_FLAG.
     */
    public boolean checkInn(File currentFileIn, Map<String, String> fileCheckErrors, String localOrgInn) {
        String innFromFileName = MNSUtils.getInnFromFileName(currentFileIn.getName());
        // Проверка наличия в имени файла ИНН
        if (innFromFileName.length() == 0) {
            fileCheckErrors.put(CHECK_INN_FLAG, "Не найден ИНН в имени файла");
            return false;
        } else if (!innFromFileName.equals(localOrgInn)) {
            fileCheckErrors.put(CHECK_INN_FLAG, "ИНН в имени файла: " + innFromFileName + " не соответствует ИНН организации");
            return false;
        }
        return true;
    }

    /**
     * Applies only when the local organization is an authorized representative; for any other, or
     * when the lookup throws SQLException, the check passes without touching the map. Otherwise
     * the file must supply a KPP and then an INN, and at least one power of attorney must be found
     * for its properties.
     */
    public boolean checkDoverToUP(Map<String, String> fileCheckErrors, LocalOrg localOrg, ReportFileProperty reportFileProperty) {
        boolean localIsUp = false;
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
            return false;

        }
        if (inn == null || inn.length() == 0) {
            fileCheckErrors.put(CHECK_DOV_FLAG, "Не найден ИНН в файле. Поиск доверенности не возможен!");
            return false;

        } else {
            try {
                List<DoverProperty> dover = MNSUtils.getDover(reportFileProperty);
                if (!dover.isEmpty()) {
                    return true;
                } else {
                    // не найдено доверенностей
                    StringBuffer sb = new StringBuffer("Не найдено доверенностей для ");
                    // The message names only the fields the search is configured to use, then adds
                    // the representative's full name in every case.
                    if (MNSUtils.isFindToKPP()) {
                        sb.append(" КПП ").append(kpp);
                    }
                    if (MNSUtils.isFindToINN()) {
                        sb.append(" ИНН ").append(inn);
                    }
                    sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
                    fileCheckErrors.put(CHECK_DOV_FLAG, sb.toString());
                    return false;
                }
            } catch (Exception e) {
                // A lookup failure is recorded as a failed check, with the exception message
                // appended right after the text.
                CommonUtils.logMessage("Ошибка при выполнении проверки наличия доверенности", e, true);
                StringBuffer msg = new StringBuffer("Ошибка при выполнении проверки наличия доверенности");
                msg.append(e.getMessage());
                fileCheckErrors.put(CHECK_DOV_FLAG, msg.toString());
                return false;
            }
        }
    }

    /**
     * Проверка исходности файла
     * (если ни одна ошибка проверки не содержит текст "импортировался ранее"
     * или файл имеет расширение .TXT,
     * то файл считается оригиналом и проверка возвращает true)
     *
     * @param fileName
     * @param fileCheckErrors
     * @return результат проверки
     */
    private boolean checkOriginalFileName(String fileName, Map<String, String> fileCheckErrors) {
        // Example: an error text containing 'импортировался ранее' makes 'a.xml' non-original
        // while 'a.txt' stays original; '.TXT' is searched anywhere in the upper-cased name, not
        // only at the end.
        boolean isOrignal = true;
        Set<String> keySet = fileCheckErrors.keySet();
        for (String keyValue : keySet) {
            if (fileCheckErrors.get(keyValue).lastIndexOf("импортировался ранее") != -1
                    && fileName.toUpperCase().lastIndexOf(".TXT") == -1) {
                isOrignal = false;
            }
        }
        return isOrignal;
    }

    /**
     * Проверка файла на основании процедур проверки из конфигурации импорта
     *
     * @param checkList список процедур проверки для импортируемого файла
     * @param currentFileIn файл
     * @param xmlParser
     * @param txtParser
     * @return Map из процедур проверки и сообщений об ошибках (в случае
     * отсутствия ошибок проверки, возвращается пустой хэш)
     */
    public Map<String, String> checkProc(List<CheckHolder> checkList, File currentFileIn, MNSXMLParser xmlParser, MNSParser txtParser) {

        // Проверка структуры файла отчета
        Map<String, String> errorsMap = new HashMap(1);
        // Structure is checked first: an XML file needs an XML parser with payers, any other file
        // a text parser. A failure returns a map with just the structure error and skips the
        // configured checks, while an exception here is logged and the configured checks still
        // run.
        try {
            if (MNSUtils.isXMLFile(currentFileIn)) {
                if (xmlParser == null) {
                    errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
                    return errorsMap;
                } else if (null == xmlParser.getPayers()) {
                    errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
                    return errorsMap;
                }
            } else if (txtParser == null) {
                errorsMap.put("Проверка структуры файла:", "Структура файла" + currentFileIn + "нарушена");
                return errorsMap;
            }
        } catch (Exception ex) {
            CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
        }

        for (CheckHolder checkParameters : checkList) {

            ip.setProcessedInfo(checkParameters.getName());
            String checkName = checkParameters.getName();
            Log.info("Запущена процедура проверки: " + checkName);

            try {
                // Each check class is loaded by name and given the attachment name before init; a
                // null result from check() means passed, and any other string is stored under the
                // check's name.
                CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
                proc.initAttachName(currentFileIn.getName());
                proc.init(currentFileIn, checkParameters.getCheckElement(), ip, txtParser);
                String error = "";
                try {
                    error = proc.check();
                } catch (Exception ex) {
                    CommonUtils.logMessage("Возникла ошибка при проверке файла " + currentFileIn + "\nИмпорт будет продолжен", ex, true);
                }
                if (error != null) {
                    errorsMap.put(checkName, error);
                }

            } catch (Exception ex) {
                // A failure to create or initialise a check stores its message and stops the
                // remaining checks, returning what has been gathered so far.
                CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
                StringBuffer msg = new StringBuffer("Ошибка при выполнении процедуры проверки: ");
                msg.append(ex.getMessage());
                errorsMap.put(checkName, msg.toString());
                return errorsMap;
            }
        }
        return errorsMap;
    }

    /**
     * Сопоставление файлов для импорта с настройками по маске имени файла.
     *
     * @param files список файлов для импорта
     */
    @SuppressWarnings("unchecked")
    private void preparefileImportMap(File[] files) {
        // Each name is tested against every configured mask with String.matches, which must match
        // the whole name. A name matching several masks keeps the settings of the mask visited
        // last in the map's iteration order, and a name matching none gets no entry.
        ip.setProcessedInfo("Подготовка к импорту");
        if (DocTypeXMLCfgMap.isEmpty()) {
            return;
        }
        realImportFilesCfg = new HashMap(1);
        int fSize = files.length;
        for (int i = 0; i < fSize; i++) {
            String fName = files[i].getName();
            for (String pattern : DocTypeXMLCfgMap.keySet()) {
                if (fName.matches(pattern)) {
                    realImportFilesCfg.put(fName, DocTypeXMLCfgMap.get(pattern));
                }
            }
            ip.setProgress(i);
        }
    }

    /**
     * Получить корневой элемент заданного XML-файла.
     *
     * @param configImportFile имя файла
     * @return корневой элемент документа
     */
    protected Element getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {

        // Parses the file named by configImportFile; prepareDocTypeXMLCfg reads info, field, table
        // and check settings from the returned root.
        Document xdoc = DOMTools.createDocument(false, new File(configImportFile));
        return xdoc.getDocumentElement();
    }

    /**
     * Заполнить Map настроек типов документов из файла настроечного режима.
     *
     * @param node xml-данные
     */
    @SuppressWarnings("unchecked")
    private void prepareDocTypeXMLCfg(Element node) throws Exception {
        Node nd;
        String nName;

        // Rebuilt on each call, so repeating init replaces all earlier settings.
        DocTypeXMLCfgMap = new HashMap(1); // Map извлеченных параметров

        //получить документ
        NodeList nodez = node.getChildNodes();
        // Root attributes apply to every document type defined beneath the root.
        String mainDocType = node.getAttribute("mainDocType");// типы документов
        String attachType = node.getAttribute("attachtype");// тип вложения
        String infoAttachType = node.getAttribute("infoattachtype");// тип информационного(описание) вложения
        String infoattachcoding = node.getAttribute("infoattachcoding"); // кодировка информационного вложения
        String tmpPath = node.getAttribute("tmpPath");// путь к темповой папке
        String coding = node.getAttribute("coding");//кодировка

        //поиск данных по нодам
        for (int i = 0; i < nodez.getLength(); i++) {
            nd = nodez.item(i);
            nName = nd.getNodeName();
            // Only nodes with an attribute map, which in DOM are elements, are handled; the tag
            // name also becomes the real document type.
            if (nd.getAttributes() != null) {
                NodeList nodes = node.getElementsByTagName(nName);
                int nodelen = nodes.getLength();
                String pattern = null;

                for (int j = 0; j < nodelen; j++) {
                    Node el = nodes.item(j);
                    NamedNodeMap attrs = el.getAttributes();
                    // The filetype attribute is read without a null check and also becomes the
                    // document type description.
                    DocTypeXMLCfg xmlcfg = new DocTypeXMLCfg(coding, infoattachcoding, tmpPath, attrs.getNamedItem("filetype").getNodeValue());

                    xmlcfg.setRealDocType(nName);

                    if (attrs.getNamedItem("filemask") != null) {
                        pattern = attrs.getNamedItem("filemask").getNodeValue();
                        xmlcfg.setPattern(pattern);
                    } //if

                    // Each element must name its import configuration file; a missing or empty
                    // value stops init with an exception naming the element.
                    String configImportFile = attrs.getNamedItem("configImportFile") == null ? null : attrs.getNamedItem("configImportFile").getNodeValue();
                    if (configImportFile == null || configImportFile.length() == 0) {
                        throw new Exception("Файл конфигурации импорта для " + nName + " не задан!");
                    }

                    // A non-empty root mainDocType overrides the tag name as the type used to
                    // create documents, while the tag name is still what the fill procedures
                    // receive as the real document type.
                    if (mainDocType != null && mainDocType.length() != 0) {
                        xmlcfg.setDocType(mainDocType);
                    } else {
                        xmlcfg.setDocType(nName);
                    }

                    if (attrs.getNamedItem("filetype") != null) {
                        xmlcfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
                    }

                    xmlcfg.setFileAttacheType(attachType);
                    xmlcfg.setInfoAttacheType(infoAttachType);
                    // Each flag keeps its default unless present, and Boolean.parseBoolean treats
                    // anything other than 'true' in any case as false.
                    if (attrs.getNamedItem("changeName") != null) {
                        xmlcfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
                    }
                    if (attrs.getNamedItem("parseDoc") != null) {
                        xmlcfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
                    }

                    if (attrs.getNamedItem("typeReport5x") != null) {
                        xmlcfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));
                    }

                    // The referenced file is parsed once per element, and its root supplies the
                    // info, field, table and check settings.
                    Element elemImport = getFileImport(configImportFile);

                    xmlcfg.setInfillInfoMapParameters(elemImport);
                    xmlcfg.setInfillMapParameters(elemImport);
                    xmlcfg.setInfillTableMapParameters(elemImport);
                    xmlcfg.setCheckMapParameters(elemImport);
                    // Stored under the file mask, so two elements with the same mask leave only
                    // the later one.
                    DocTypeXMLCfgMap.put(pattern, xmlcfg);

                } //for
            } //if
        } //for
    }

    /**
     * Запись пути в папку пользователя.
     */
    public void setImportPath(String parent) throws IOException {
        // Writes a fresh property set holding only the Path key to the per-user file, the same
        // file getImportPath reads on the next run.
        File fileName = getDefaultPathFileName();
        ConfigProp conf = new ConfigProp();
        conf.setProperty(PROP_PATH_KEY, parent);
        conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для документа НБО");
    }

    /**
     * Получить путь и имя файла с параметрами по умолчанию для документа НБО
     *
     * @return путь и имя файла с параметрами по умолчанию для документа НБО
     */
    public File getDefaultPathFileName() {
        // The file lives in a folder named after the login inside the configured ProfileDir, for
        // example ProfileDir/user1/defualtAppPath.cfg, so each user keeps a separate last folder.
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);
        return new File(userProfilePath, "defualtAppPath.cfg");
    }

    /**
     * Получить тип вложения.
     */
    public String getAttachType() {
        return attachTypeDefault;
    }

    
    /**
     * Get codeNo_2 from FILE
     * @param file
     * @return code
     */
    public String getKno2FromNBOFile(File file) throws IOException {
        // Returns the second four-digit group of the name: 'NO_ABC_1234_5678_x.xml' gives '5678'
        // when the file is XML, and 'O1234567890_123456789_12345678_x.txt' gives '5678' otherwise.
        // A name not matching its pattern gives the empty string.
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
        
        if (matcher.matches()) {
            result = matcher.group(1);
        }
        return result;
    }
    
    /**
     * Compared with the upper-cased file name, so the prefix test ignores case.
     */
    private String CUSTOMS_UNION_DOC_FILENAME_PREFIX = "ON_ZVLRPOK"; // префикс имени файла для отчетов таможенного союза
    
    /**
     * Проверка отчета ON_ZVLRPOK на нужность УП для загрузки
     * @param currentFileIn
     * @return нужность УП
     */
    public boolean checkCustomsUnionNeedsUP(File currentFileIn) throws XMLStreamException, FileNotFoundException, SQLException {
        // возвращается истинна, если файл не обладает префиксом
        // отчетов таможенного союза
        if (!currentFileIn.getName().toUpperCase().startsWith(CUSTOMS_UNION_DOC_FILENAME_PREFIX)) {
            return true;
        }
        // For prefixed files the result tells whether the local organization's status fits the
        // signer: a file signed by a representative passes only for a representative organization,
        // an owner-signed file only for a non-representative one.
        if (MNSUtils.checkFileForUPForCustomsUnionDoc(currentFileIn) 
                || MNSUtils.checkFileForUPForCustomsUnionDocOther(currentFileIn)) {
            // документ представитель подписывает
            // проверка локального лицензиата на УП
            boolean isup = MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName());
            return isup;
        } else {
            // собственник подписывает
            // проверка локального лицензиата на не УП
            boolean isup = MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName());
            return !isup;
        }
    }
    /**
     * Проверяет, что для файла не проставлен транзит
     */
    public boolean isTransitNotSetted(File currentFileIn) {
        // возвращается истинна, если файл обладает префиксом
        // отчетов таможенного союза
        if (currentFileIn.getName().toUpperCase().startsWith(CUSTOMS_UNION_DOC_FILENAME_PREFIX)) {
            // Prefixed files pass here; for any other name the result is whatever
            // checkEqualityOfKNO1AndKNO2XmlNbo returns for the name.
            return true;
        }
        return MNSUtils.checkEqualityOfKNO1AndKNO2XmlNbo(currentFileIn.getName());
    }
}
