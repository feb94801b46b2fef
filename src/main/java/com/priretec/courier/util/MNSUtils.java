/*
 * Static helpers for a tax-exchange workflow. They find stored documents by attachment parameters
 * (PACKET_ID, ID_FILE) or by attachment file name, write those parameters onto new attachments,
 * and pull INN, KPP and authority codes out of underscore-separated file names or file contents.
 * Per-organization settings are read from qref_org_attrib and kept in static fields and maps keyed
 * by organization system name. The INN, KPP and ORG_ID caches share one key, so a lookup for
 * another organization clears the other two. chooseState decides status transitions,
 * getChooseKeyDialogResult picks a signing key, and modifyKvON/modifyUoON rewrite receipt
 * attachments with a name taken from the signing certificate.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.dictview.FillDictOtvIsp;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.IMNSFileParser;
import com.priretec.courier.exchange.parser.MNSTextParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisMail;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.TagValue;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.kv502.KvOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.documentnp.notificationrefusal.UoOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.IzOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.ObjectFactory;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.IMNSPacket;
import com.priretec.courier.format.legacy.format190R.MNSDocumentIn;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdListIterator;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.bin2ascii.BASE64Decoder;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.internet.MimeUtility;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.dialog.ChooseKeyDialog;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

/**
 * Every member is static, and the caches declared below live as long as the class. Nothing in this
 * class removes entries from the per-organization flag maps; the INN/KPP/ORG_ID caches are reset
 * only when a different system name is requested.
 */
public class MNSUtils {
    /**
     * PEM markers that getBase64Cert puts around the Base64 body of a DER certificate.
     */
    public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    public static final String END_CERT = "-----END CERTIFICATE-----";

    /**
     * Configuration key read by isMaxSizeAttachesToSend. A missing key falls back to "-1", and any
     * negative value disables the size check.
     */
    public static final String PARAM_NAME_MAXSIZEATTACHES = "smtp.maxsize.attaches";
    public static final String PARAM_MESSAGE_MAXATTACHESSZIE = "smtp.maxsize.attaches.message";

    // Параметр, определяющий, будет ли выводиться отладочная информация к подсистеме ИФНС
    public static final boolean isDebug = ConfigFactory.getDefaultConfig().getProperty("MNS.Debug", "false").equalsIgnoreCase("true") ? true : false;

    /**
     * Selects documents that own at least one attachment with parameter Name equal to the first
     * argument and ValueData equal to the second. GROUP BY collapses a document that has several
     * matching attachments into one row, and the result is ordered by ascending document id.
     */
    private static final String SQL_GET_DOC_ID_BY_MNS_ID =
            "SELECT Doc FROM DocAttach WHERE ID IN (SELECT Attach FROM AttachParams WHERE Name=? AND ValueData=?) GROUP BY Doc ORDER BY Doc ASC";

    /**
     * Used by getDocIDByAttachFileName, which keeps only the first DOC value returned.
     */
    private static final String SQL_GET_DOC_ID_BY_FILENAME_FROM_ATACHSTORE = "SELECT DOC FROM ATTACHSTORE WHERE FILENAME=?";

    /**
     * Charset for text passed through encodeTextBase64; it is also written into the MIME
     * encoded-word header built there.
     */
    public static final String ATTR_CODING_FOR_MESSAGE = "Windows-1251";
    /**
     * Charset used to read the first line in isXMLFile, to read KPP lines in getKppFromFile, and
     * to write the XML files saved by createOpisMail and the receipt rewrites.
     */
    public static final String ATTR_CODING_FOR_INFO_FILE = "Windows-1251";

    /**
     * Stores the pairing of an incoming file name with its message id; getXMessageIDFromFileName
     * reads it back through the companion SELECT.
     */
    public static final String INSERT_QUERY_MNS_FILE_RECIEVE = "INSERT INTO MNSFileReceive (FileName, Message_ID) VALUES (?,?)";

    public static final String SELECT_X_MESSAGE_ID_FROM_MNS_FILE_RECIEVE = "SELECT Message_ID FROM MNSFileReceive WHERE FileName=?";

    /**
     * Exchange-type values compared ignoring case in chooseState; each one switches on its own
     * transition rules there.
     */
    public static final String APPLICATION = "ОбращениеНП";
    public static final String PRESENTATION = "Представление";
    public static final String TYPEEXCHANGE_ERRORPACKET = "ОшибкаОбработкиПакета";

    public static final String ATTR_EXT_DOC_ATTRIB_TICKET = "TICKET_DATE";
    public static final String ATTR_EXT_DOC_ATTRIB_RECEIVE = "RECIVE_DATE";

    /**
     * Dictionary and column names read by getFIOFromUPDict and getFIOFromOTVISPDict. The UP
     * dictionary is searched by INN, the responsible-executor dictionary by organization system
     * name.
     */
    public static final String UP_DICT_NAME = "org_up";
    public static final String OTV_ISP_DICT_NAME = "qref_otv_isp";
    public static final String UP_DICT_FIELD_NAME = "FL_FIRSTNAME";
    public static final String UP_DICT_FIELD_PATRONIMICNAME = "FL_PATRONIMICNAME";
    public static final String UP_DICT_FIELD_LASTNAME = "FL_LASTNAME";
    public static final String OTV_ISP_DICT_FIELD_LASTNAME = "FAMILY";
    public static final String OTV_ISP_DICT_FIELD_NAME = "NAME";
    public static final String OTV_ISP_DICT_FIELD_PATRONIMICNAME = "PATRONYMIC";
    public static final String DICT_ORG_UP_SEARCH_FIELD = "INN";
    public static final String DICT_OTV_ISP_SEARCH_FIELD = "SYSTEMNAME";

    /**
     * File-name prefixes matched with startsWith in modifyKvON and modifyUoON; the two attach
     * types below are the types of the replacement attachments those methods add.
     */
    public static final String KV_ON_FILE_NAME = "KV_ONINFSOOB";
    public static final String ON_ON_FILE_NAME = "UO_ONINFSOOB";
    public static final String KV_ON_ATTACH_TYPE = "MNSквитанцияОПриеме";
    public static final String UO_ON_ATTACH_TYPE = "MNSуведомлениеОбОтказе";

    /**
     * Возвращает лист с идентификаторами документов, вложения которых имеют указанный идентификатор файла (ID_FILE)
     *
     * @param id идентификатор файла
     * @return лист с идентификаторами
     * @throws Exception если происходили какие-либо ошибки во время обработки запроса к БД
     */
    public static List<Integer> getDocIdByMNSId(String id) throws Exception {
        // Queries the ID_FILE attachment parameter, so it returns exactly the same list as
        // getDocIdByIDDoc for the same argument.
        return getDocIdByMnsId(id, "ID_FILE");
    }

    /**
     * Возвращает лист с идентификаторами документов указанного номера пакета
     * из таблицы DOC
     *
     * @param id идентификатор пакета (PACKET_ID)
     * @return лист с идентификаторами
     * @throws Exception если происходили какие-либо ошибки во время обработки запроса к БД
     */
    public static List<Integer> getDocIdByPacketId(String id) throws Exception {
        // Looks up by the PACKET_ID attachment parameter; the transaction methods further down use
        // the same key.
        return getDocIdByMnsId(id, "PACKET_ID");
    }

    /**
     * Same query as getDocIdByMNSId: both look up by ID_FILE.
     */
    public static List<Integer> getDocIdByIDDoc(String id) throws Exception {
        return getDocIdByMnsId(id, "ID_FILE");
    }

    /**
     * Shared worker for the three public lookups. It returns an empty list when nothing matches,
     * and any failure inside executeQuery propagates to the caller unchanged.
     */
    private static List<Integer> getDocIdByMnsId(String id, final String attachParamName) throws Exception {
        final List<Integer> retValues = new ArrayList<Integer>();
        DBMS db = Session.getCoreManager().getDBMS();
        // The parameter name is bound to the first placeholder (Name) and the searched value to
        // the second (ValueData); swapping them would match nothing. Rows are appended in the
        // query's ascending order.
        db.executeQuery(MNSUtils.SQL_GET_DOC_ID_BY_MNS_ID, new IResultSetIterator() {
            public void setArguments(PreparedStatement stmt) throws SQLException {
                stmt.setString(1, attachParamName);
                stmt.setString(2, id);
            }

            public void processResultSet(ResultSet rs) throws Exception {
                while (rs.next()) {
                    retValues.add(rs.getInt(1));
                }
            }
        });
        return retValues;
    }

    /**
     * Устанавливает в параметры вложений значения, полученные из <code>mnsPacket</code> и <code>mnsDocument</code>,
     * а также <code>comment</code>
     * @param docAttach параметры присоединенного файла
     * @param mnsPacket пакет ИФНС
     * @param mnsDocument документ ИФНС
     * @param comment комментарий
     * @throws Exception если возникли какие-либо ошибки во время работы с параметрами документа
     */
    public static void setMNSAttachParams(DocAttach docAttach, IMNSPacket mnsPacket, IMNSDocument mnsDocument, String comment) throws Exception {
        // Each parameter is written only when its source is non-null, so this method never
        // overwrites an existing value with null. FileName, Comment, ID_FILE and PACKET_ID are the
        // four keys it can set.
        if (mnsDocument.getOriginalFileName() != null) {
            docAttach.getData().setTextParam(AttachParams.FileName, mnsDocument.getOriginalFileName());
        }
        if (comment != null) {
            docAttach.getData().setTextParam(AttachParams.Comment, comment);
        }
        if (mnsDocument.getId() != null) {
            docAttach.getData().setTextParam("ID_FILE", mnsDocument.getId());
        }
        if (mnsPacket.getPacketID() != null) {
            docAttach.getData().setTextParam("PACKET_ID", mnsPacket.getPacketID());
        }
    }

    /**
     * Устанавливает в параметры вложений значения, полученные из <code>mnsPacket</code>, а также
     * <code>FileName</code> и <code>comment</code>
     * @param docAttach параметры присоединенного файла
     * @param mnsPacket пакет ИФНС
     * @param fileName имя файла
     * @param comment комментарий
     * @throws Exception если возникли какие-либо ошибки во время работы с параметрами документа
     */
    public static void setMNSAttachParams(DocAttach docAttach, IMNSPacket mnsPacket, String fileName, String comment) throws Exception {
        // Wraps the bare file name in a temporary MNSDocumentIn so the overload above does the
        // work. The id is null, so ID_FILE is never written on this path. An empty file name is
        // turned into null so no empty FileName parameter is stored.
        MNSDocumentIn mnsDoc = new MNSDocumentIn();
        mnsDoc.setId(null);
        if (fileName != null && fileName.length() != 0) {
            mnsDoc.setOriginalFileName(fileName);
        } else {
            mnsDoc.setOriginalFileName(null);
        }
        setMNSAttachParams(docAttach, mnsPacket, mnsDoc, comment);
    }

    /**
     * Возвращает документ с заданным идентификатором
     *
     * @param id идентификатор документа
     * @return документ или null, если не удалось найти или произошла ошибка
     */
    @Deprecated
    public static Doc getDoc(int id) {
        // Every failure is reduced to null: an exception while building the iterator, an exception
        // from next(), or no matching document at all.
        DocSelectCriteria criteria = new DefaultSelectCriteria();
        criteria.addSelectCondition(new DocIdSelectCondition(id));
        DocIterator docIterator;
        try {
            docIterator = criteria.getDocIterator();
        } catch (Exception ex) {
            docIterator = null;
        }
        if (docIterator == null) {
            return null;
        }
        Doc doc = null;
        if (docIterator.hasNext()) {
            try {
                doc = docIterator.next();
            } catch (Exception ex) {
                doc = null;
            }
            if (doc == null) {
                return null;
            }
        }
        return doc;
    }

    /**
     * Добавляет документ в пакет "Входящие"
     * @param doc документ
     * @param from отправитель
     * @param to получатель
     * @param fileName файл пакета "Входящие"
     * @throws SQLException если возникли ошибки во время работы с БД
     */
    @Deprecated
    public static void addDocumentToReceiveBatch(Doc doc, Org from, Org to, String fileName) throws SQLException {
        // Reuses the batch already registered for this sender, recipient and file name.
        // EDBObjectNotFound means there is none, so a new batch is created and saved before the
        // document is added to it.
        ReceiveBatch currentBatch;
        try {
            currentBatch = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByFile(from, to, fileName);
        } catch (EDBObjectNotFound ex) {
            currentBatch = new ReceiveBatch(from, to, fileName);
            Session.getCoreManager().save(currentBatch);
        }
        Session.getCoreManager().getReceiveBatchManager().addDocument(currentBatch, doc);
    }

    /**
     * Создаёт связь между документами
     * @param mainDoc первый документ
     * @param linkDoc второй документ
     * @throws Exception если произошли ошибки во время работы с документа
     */
    @Deprecated
    public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {
        // The link is labelled with the main document's type system name and display name; the
        // linked document's type is not consulted. It is added only to the main document's
        // content, and nothing is saved here.
        Link link = new Link(mainDoc, linkDoc, mainDoc.getType().getSystemName(), mainDoc.getType().getName());
        mainDoc.getContent().getLinks().addLink(link);
    }

    /**
     * Кодирует входную строку в Base64
     * @param value строка
     * @param withCodePage true - заключить результат в метаданные, иначе false
     * @throws UnsupportedEncodingException если запрошена не указанная кодировка
     * @return закодированная строка
     */
    @Deprecated
    public static String encodeTextBase64(String value, boolean withCodePage) throws UnsupportedEncodingException {
        // Null or empty input returns "" without touching the encoder, and no encoded-word wrapper
        // is added even when withCodePage is true.
        if (value == null || value.length() == 0) {
            return "";
        }
        // The text is encoded from its Windows-1251 bytes, then every CR and LF is removed so the
        // result is a single line. With withCodePage the result takes the MIME encoded-word form
        // "=?Windows-1251?B?<base64>?=", which decodeTextBase64 can reverse.
        StringBuffer buff = new StringBuffer(encodeBase64(value.getBytes(ATTR_CODING_FOR_MESSAGE)));
        int index;
        while ((index = buff.indexOf("\r")) >= 0) {
            buff.deleteCharAt(index);
        }
        while ((index = buff.indexOf("\n")) >= 0) {
            buff.deleteCharAt(index);
        }
        if (withCodePage) {
            return new StringBuffer("=?").append(ATTR_CODING_FOR_MESSAGE).
                                             append("?B?").append(buff).append("?=").toString();
        }
        return buff.toString();
    }

    /**
     * Декодирует зашифрованную Base64 строку
     * @param value строка
     * @throws UnsupportedEncodingException если запрошена не указанная кодировка
     * @return декодированная строка
     */
    @Deprecated
    public static String decodeTextBase64(String value) throws UnsupportedEncodingException {
        if (value == null || value.length() == 0) {
            return "";
        }
        // MimeUtility.decodeText decodes MIME encoded-words and returns text that contains none
        // unchanged, so both outputs of encodeTextBase64 can be passed in.
        return MimeUtility.decodeText(value);
    }

    /**
     * Возвращает часть строки, полученной после разделения по указанному разделителю
     *
     * @param value строка
     * @param number номер необходимой части строки
     * @param delim разделитель
     * @return часть строки
     */
    public static String getParamByDelimeter(String value, int number, String delim) {
        // Tokens are counted from zero, and StringTokenizer drops empty tokens between adjacent
        // delimiters. Example: "a__b_c" with number 1 gives "b". Returns null when there is no
        // token at that index.
        StringTokenizer st = new StringTokenizer(value, delim);
        if (st.countTokens() <= number) {
            return null;
        }
        for (int i = 0; i < number; i++) {
            st.nextToken();
        }
        return st.nextToken();
    }

    /**
     * Возвращает имя файла без расширения
     *
     * @param fileName имя файла
     * @return имя файла без расширения
     */
    public static String getFileNameWithoutExtention(String fileName) {
        // Only the part after the last dot is removed: "a.b.xml" gives "a.b", "name" stays "name",
        // and ".cfg" gives "".
        int index = fileName.lastIndexOf(".");
        if (index < 0) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    /**
     * Strips extensions one at a time until the remainder has no dot, then returns the previous
     * step. Trace for "r.xml.p7s": the first pass gives "r.xml", which still has a dot; the second
     * gives "r", which has none, so "r.xml" is returned. A name without a dot comes back
     * unchanged, and each pass shortens the string, so the loop ends.
     */
    public static String getFileNameWithOneExt(String fileName) {
        String fName = fileName;
        while (true) {
            String buff = getFileNameWithoutExtention(fName);
            if (buff.lastIndexOf('.') < 0) {
                return fName;
            }
            fName = buff;
        }
    }

    /**
     * Возвращает код обмена по имени файла
     *
     * @param fileName имя файла
     * @return код обмена
     */
    public static int getExchangeIDByFileName(String fileName) {
        // The extension is dropped, then the underscore token at zero-based index 4 is parsed. For
        // "A_B_C_D_12_34_56.txt" this gives 12; the two methods below take indexes 5 (34) and 6
        // (56). A name with too few tokens gives -1, and a non-numeric token throws
        // NumberFormatException.
        String value = getParamByDelimeter(getFileNameWithoutExtention(fileName), 4, "_");
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    /**
     * Возвращает код транзакции по имени файла
     *
     * @param fileName имя файла
     * @return код транзакции
     */
    public static int getTransactionIDByFileName(String fileName) {
        // Same scheme as getExchangeIDByFileName, token index 5.
        String value = getParamByDelimeter(getFileNameWithoutExtention(fileName), 5, "_");
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    /**
     * Возвращает код документа по имени файла
     *
     * @param fileName имя файла
     * @return код документа
     */
    public static int getDocumentIDByFileName(String fileName) {
        // Same scheme as getExchangeIDByFileName, token index 6.
        String value = getParamByDelimeter(getFileNameWithoutExtention(fileName), 6, "_");
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    /**
     * Создаёт документ указанного типа для <code>org</code>
     * @param dType системное имя типа документа
     * @param org организация, к которой принадлежит создаваемый документ
     * @param onCreate true, если нужно применить группу заполнения "New"
     * @return созданный документ
     */
    @Deprecated
    public static Doc createDoc(String dType, Org org, boolean onCreate) throws Exception {
        // The document is created for the named type and assigned to org, but it is not saved
        // here. The "New" fill group runs on its content only when onCreate is true and such a
        // group exists for the type.
        DocType docType = Session.getCoreManager().getDocTypeManager().getTypeForSystem(dType);
        Doc doc = DocumentFactory.getInstance().createDocument(docType);
        doc.setOrg(org);
        if (onCreate) {
            if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
                FillGroup fillGroup = FillGroupManager.getInstance().
                        getFillGroup(docType, "New");
                fillGroup.processDoc(doc.getContent());
            }
        }
        return doc;
    }

    /**
     * Возвращает документы по идентификатору транзакции
     * @param xMessageID идентификатор транзакции
     * @return документы транзакции
     * @throws Exception если произошла ошибка во время работы с базой
     */
    public static List<Doc> getDocIDByXMessage(String xMessageID) throws Exception {
        // Despite the name, it returns Doc objects rather than ids, with the same PACKET_ID lookup
        // and the same sendable/current-organization filter as getDocsByTransactionID.
        return getDocsByTransactionID(xMessageID);
    }

    /**
     * Проверка является ли входящий файл с xml или нет
     * @param file - проверяемый файл
     * @return - true - если файл xml, иначе false
     * @throws IOException - в случае, если идет ошибка работы с файлом
     */
    public static boolean isXMLFile(File file) throws IOException {
        // Only the first line is read, as Windows-1251, and "<?xml" may appear anywhere in it. An
        // empty file, or one whose first line is blank, counts as not XML. The reader is closed by
        // try-with-resources on every path.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), ATTR_CODING_FOR_INFO_FILE))) {
            String buff = reader.readLine();
            if (buff != null && buff.indexOf("<?xml") >= 0) {
                return true;

            }
        }
        return false;
    }

    /**
     * System name for which cacheINN, cacheKPP and cacheOrgId are valid; setCacheSystemName clears
     * those three when it changes.
     */
    private static String cacheSystemName = null;

    private static String cacheINN = null;

    private static String cacheOrgId = null;

    private static List<String> cacheKPP = null;

    /**
     * Last file successfully parsed by getParameter, paired with cacheParser below. A later call
     * for an equal File reuses that parser instead of reading the file again.
     */
    private static File cacheDataFile = null;

    private static IMNSFileParser cacheParser = null;

    private static Map<String, Boolean> isFindToINNMap = new HashMap<String, Boolean>();

    private static Map<String, Boolean> isFindToKPPMap = new HashMap<String, Boolean>();

    private static Map<String, Boolean> isAddKPPFromFile = new HashMap<String, Boolean>();

    private static Map<String, Boolean> isAddKPPUPFromFile = new HashMap<String, Boolean>();

    private static Map<String, Boolean> isAddINNFromFile = new HashMap<String, Boolean>();

    private static Map<String, Boolean> isOrgUPMap = new HashMap<String, Boolean>();

    /**
     * Binds one system name and keeps column 1 of the first row. result stays null when no row
     * matches. getValueFromDictionary uses it for any single-string query, INN as well as ORG_ID.
     */
    protected static final class OrgIDIterator implements IResultSetIterator {
        private final String systemName;

        String result;

        public OrgIDIterator(String systemName) {
            this.systemName = systemName;
        }

        @Override
        public void setArguments(PreparedStatement stmt) throws SQLException {
            stmt.setString(1, this.systemName);
        }

        @Override
        public void processResultSet(ResultSet rs) throws Exception {
            if (rs.next()) {
                result = rs.getString(1);
            }
        }
    }

    /**
     * Another organization's system name drops the INN, KPP and ORG_ID cached for the previous one.
     */
    private static void setCacheSystemName(String systemName) {
        // Clearing happens only when the name differs, so alternating between organizations A and
        // B re-queries each value every time the other one was asked last.
        if (!systemName.equals(cacheSystemName)) {
            cacheINN = null;
            cacheKPP = null;
            cacheOrgId = null;
        }
        cacheSystemName = systemName;
    }

    /**
     * Keyed by the session's current organization. A cached value is reused only when it is
     * non-null, so an organization without an ORG_ID row is queried again on every call.
     */
    public static String getOrgID() throws SQLException {
        String systemName = Session.getSession().getCurrentOrg().getSystemName();
        if (cacheSystemName != null
                && cacheSystemName.equals(systemName)
                && cacheOrgId != null) {
            return cacheOrgId;
        }
        setCacheSystemName(systemName);

        String query = "SELECT ORG_ID FROM qref_org_attrib WHERE SystemName=?";
        String retValue = getValueFromDictionary(query, systemName);
        cacheOrgId = retValue;
        return retValue;
    }

    /**
     * Возвращает значение из справочника
     * @param query запрос
     * @param systemName условие поиска
     * @return значение
     * @throws SQLException ошибка при обращении к БД
     */
    private static String getValueFromDictionary(String query, String systemName) throws SQLException {
        // Any failure, whether checked or not, is rethrown as SQLException wrapping the cause. A
        // query that returns no row yields null.
        DBMS db = Session.getCoreManager().getDBMS();
        try {
            OrgIDIterator iterator = new OrgIDIterator(systemName);
            db.executeQuery(query, iterator);
            String retValue = iterator.result;
            return retValue;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Same caching as getOrgID, but for an explicit system name. Because the caches share one key,
     * asking for another organization's INN also discards the cached ORG_ID and KPP list of the
     * current one.
     */
    public static String getInnBySystemName(String systemName) throws SQLException {
        if (cacheSystemName != null
                && cacheSystemName.equals(systemName)
                && cacheINN != null) {
            return cacheINN;
        }
        setCacheSystemName(systemName);


        String retValue = getValueFromDictionary("SELECT INN FROM qref_org_attrib WHERE SystemName=?", systemName);
        cacheINN = retValue;

        return retValue;
    }

    /**
     * Collects every KPP row, possibly none. The list is cached even when empty, so a later call
     * for the same name skips the query, and callers receive the cached list object itself.
     */
    public static List<String> getKPPBySystemName(String systemName) throws SQLException {
        if (cacheSystemName != null
                && cacheSystemName.equals(systemName)
                && cacheKPP != null) {
            return cacheKPP;
        }
        setCacheSystemName(systemName);
        final List<String> retValue = new ArrayList<String>(1);

        DBMS db = Session.getCoreManager().getDBMS();
        try {
            db.executeQuery("SELECT KPP FROM qref_org_kpp WHERE SystemName=?", new IResultSetIterator() {
                public void setArguments(PreparedStatement stmt) throws SQLException {
                    stmt.setString(1, systemName);
                }
                public void processResultSet(ResultSet rs) throws Exception {
                    while (rs.next()) {
                        retValue.add(rs.getString(1));
                    }
                }
            });
        } catch (Exception e) {
            throw new SQLException(e);
        }

        cacheKPP = retValue;
        return retValue;
    }

    /**
     * Возвращает подИНН для переданного ИНН.
     * Для ИНН из 10 знаков - символы с 4 по 8 (нумерация с 0),
     * для ИНН из 12 знаков - символы с 5 по 9
     * @param inn ИНН
     * @return подИНН или null, если длина ИНН другая
     */
    public static String getSubInn(String inn) {
        // The length test uses the trimmed value, but the substring is taken from the original
        // string. Examples: "1234567890" gives substring(4, 9) = "56789"; "123456789012" gives
        // substring(5, 10) = "67890"; any other trimmed length gives null.
        String retValue = null;
        if (inn.trim().length() == 10) {
            retValue = inn.substring(4, 9);
        }
        if (inn.trim().length() == 12) {
            retValue = inn.substring(5, 10);
        }
        return retValue;
    }

    /**
     * Возвращает значение определенного параметра входящего файла
     * @param file файл
     * @param paramName имя параметра
     * @param coding кодировка файла
     * @return значение
     * @throws Exception при работе с файлом
     */
    public static String getParameter(File file, String paramName, String coding) throws Exception {
        // A cache hit is decided by File.equals, which compares paths. The coding argument is then
        // ignored, and a file changed on disk since it was parsed still returns the old values.
        if (file.equals(cacheDataFile)) {
            return cacheParser.getParam(paramName);
        }
        // The parser is chosen by the first-line test in isXMLFile. Only a successful parse
        // replaces the cache; when parse() fails, null is returned and the previous file and
        // parser stay cached.
        IMNSFileParser parser = isXMLFile(file) ? new MNSXMLParser(file) : new MNSTextParser(file);
        parser.setCoding(coding);
        if (!parser.parse()) {
            return null;
        }
        cacheParser = parser;
        cacheDataFile = file;
        return cacheParser.getParam(paramName);
    }

    /**
     * Возвращает документы указанной транзакции, которые подлежат отправке и созданы текущим обществом
     *
     * @param id номер транзакции
     * @return лист с документами или пустой лист, если аргументом задан неверный номер
     * @throws Exception если происходили какие-либо ошибки во время обработки запроса к БД
     */
    public static List<Doc> getDocsByTransactionID(String id) throws Exception {
        // Documents are loaded in the ascending id order of the PACKET_ID query. A document is
        // kept only if it loaded (non-null), its type can be sent, and its organization equals the
        // session's current organization. An unknown id gives an empty list.
        List<Doc> listDocs = new ArrayList<Doc>(1);
        List<Integer> docIdList = getDocIdByMnsId(id, "PACKET_ID");
        Org currentOrg = Session.getSession().getCurrentOrg();

        DocIdListIterator docIdListIterator = new DocIdListIterator(Session.getCoreManager().getDBMS(),
                                                                   docIdList, false, true);
        while (docIdListIterator.hasNext()) {
            Doc doc = docIdListIterator.next();
            if (doc != null) {
                if (doc.getType().canBeSended()) {
                    if (currentOrg.equals(doc.getOrg())) {
                        listDocs.add(doc);
                    }
                }
            }
        }
        return listDocs;
    }

    /**
     * Возвращает основные документы указанной транзакции
     *
     * @param id номер транзакции
     * @return лист с документами или пустой лист, если аргументом задан неверный номер
     * @throws Exception если происходили какие-либо ошибки во время обработки запроса к БД
     */
    public static List<Doc> getMainDocsByTransactionID(String id) throws Exception {
        List<Doc> listDocs = new ArrayList<Doc>(1);
        List<Integer> docIdList = getDocIdByMnsId(id, "PACKET_ID");

        DocIdListIterator docIdListIterator = new DocIdListIterator(Session.getCoreManager().getDBMS(),
            docIdList, false, true);

        while (docIdListIterator.hasNext()) {
            Doc doc = docIdListIterator.next();
            if (doc == null) {
                continue;
            }
            // The property is looked up by document type system name; only documents whose
            // property marks them as the main file are kept.
            MNSDocumentProperty prop = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            if (!prop.isMainFile()) {
                continue;
            }
            listDocs.add(doc);
        }
        return listDocs;
    }

    /**
     * Возвращает все документы указанной транзакции
     *
     * @param id номер транзакции
     * @return лист с документами или пустой лист, если аргументом задан неверный номер
     * @throws Exception если происходили какие-либо ошибки во время обработки запроса к БД
     */
    public static List<Doc> getAllDocsByTransactionID(String id) throws Exception {
        // No type or organization filter here; only documents that fail to load (null) are
        // skipped.
        List<Doc> listDocs = new ArrayList<Doc>(1);
        List<Integer> docIdList = getDocIdByMnsId(id, "PACKET_ID");

        DocIdListIterator docIdListIterator = new DocIdListIterator(Session.getCoreManager().getDBMS(),
            docIdList, false, true);


        while (docIdListIterator.hasNext()) {
            Doc doc = docIdListIterator.next();

            if (doc == null) {
                continue;
            }
            listDocs.add(doc);
        }
        return listDocs;
    }


    /**
     * Возвращает документ по его идентификатору
     *
     * @param docId id документа
     * @return Doc документ или null, если переданный ID документа равен -1
     * @throws Exception если происходили какие-либо ошибки во время обработки запроса к БД
     */
    @Deprecated
    public static Doc getDocById(int docId) throws Exception {
        // -1 returns null without a query, so the -1 from getDocIDByAttachFileName or the
        // file-name parsers can be passed straight in.
        if (docId == -1) {
            return null;
        }

        DocSelectCriteria criteria = new DefaultSelectCriteria();
        criteria.addSelectCondition(new DocIdSelectCondition(docId));

        DocIterator docIDIterator = criteria.getDocIDIterator();
        Doc doc = docIDIterator.next();

        return doc;
    }

    /**
     * Возвращает объект присоединенного файла
     * @param attachType тип присоединенного файла
     * @return объект присоединенного файла - параметры и сам файл
     * @throws EUnknownAttachType если тип вложения не найден
     */
    public static DocAttach getDocAttach(String attachType) throws EUnknownAttachType {
        // No new ID_FILE is generated; use the two-argument form with true for that.
        return getDocAttach(attachType, false);
    }

    public static DocAttach getDocAttach(String attachType, boolean newIdDoc) throws EUnknownAttachType {
        // The type is resolved by name; an unknown name throws EUnknownAttachType before any
        // attachment is created.
        AttachType attType = AttachBuilder.getInstance().findAttachType(attachType);
        DocAttach docAtt = new DocAttach(attType);

        // Установка поля ID_FILE
        if (newIdDoc) {
            // Only when newIdDoc is true does the attachment get a fresh identifier from
            // MNSUUIDFactory; otherwise ID_FILE is left for the caller to set.
            docAtt.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
        }
        return docAtt;
    }

    /**
     * Возвращает файл вложения документа
     * @param attach вложение документа
     * @return вложение документа
     * @throws IOException если возникли ошибки во время работы с файлом
     * @throws SQLException если возникли ошибки во время работы с БД
     * @throws FileNotFoundException если не удалось найти указанное вложение
     */
    @Deprecated
    public static File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
        File file;
        // Data held inside the attachment is exported to a file that is deleted when the JVM
        // exits. Otherwise the external URI is used as is; with no URI either,
        // FileNotFoundException names the attachment's anchor.
        if (attach.getData().haveData()) {
            file = attach.getData().exportToFile();
            file.deleteOnExit();
        } else {
            URI uri = attach.getData().getUriExternalData();
            if (uri == null) {
                throw new FileNotFoundException(
                        attach.getData().getAnchor() + " (Не удается найти указанный файл)");
            }
            file = new File(attach.getData().getUriExternalData());
        }
        return file;
    }

    /**
     * Создает в <code>docContent</code> вложение, содержащее файл описания почтового сообщения
     * @param docContent содержимое документа
     * @param idPacket идентификатор пакета
     * @throws Exception если возникли какие-либо ошибки во время обработки запроса
     */
    public static void createOpisMail(DocContent docContent, String idPacket) throws Exception {
        // The description file is a temp file that the new attachment later takes over
        // (setRemoveSource). AnswerID, TEXTSUBJECT and TEXTCATEGORY are read unconditionally,
        // while ND and DD are read only when the document has those fields.
        File mailDescription = File.createTempFile("mail", null);
        OpisMail opisMail = new OpisMail();

        String answerMailID = docContent.getField("AnswerID").getValue();
        String mailSubject = docContent.getField("TEXTSUBJECT").getValue() == null ? "" :
        docContent.getField("TEXTSUBJECT").getValue();
        String mailCategory = docContent.getField("TEXTCATEGORY").getValue();
        String nd = null;
        String dd = null;

        if (docContent.getFields().have("ND")) {
            nd = docContent.getField("ND").getValue();
        }
        if (docContent.getFields().have("DD")) {
            dd = docContent.getField("DD").getValue();
        }

        // The subject tag is always written, as "" when the field is null. The category, answer
        // id, number and date tags are written only when non-empty.
        opisMail.setMailSubject(new TagValue(mailSubject));
        if (mailCategory != null && mailCategory.length() > 0) {
            opisMail.setMailCategory(new TagValue(mailCategory));
        }

        if (answerMailID != null && answerMailID.length() > 0) {
            opisMail.setMailAnswer(new TagValue(answerMailID));
        }
        if (nd != null && nd.length() != 0) {
            opisMail.setUpgradelNumber(new TagValue(nd));
        }
        if (dd != null && dd.length() != 0) {
            opisMail.setUpgradelDate(new TagValue(dd));
        }        
        XMLPersistence.save(opisMail, mailDescription.getAbsolutePath(), MNSUtils.ATTR_CODING_FOR_INFO_FILE);

        // Удаление имеющихся вложений "описание"
        for (DocAttach docAttach : docContent.getAttachList()) {
            if (docAttach.getAttachType().getName().equalsIgnoreCase("описание")) {
                docContent.getAttaches().removeAttach(docAttach);
            }
        }

        // A fresh ID_FILE is generated. The stored file name is fixed at TR_PISRAS.xml whatever
        // the temp file is called, and PACKET_ID ties the attachment to the packet.
        DocAttach docAttachMailDesc = getDocAttach("MNSNotSignописание", true);
        docAttachMailDesc.setRemoveSource(true);
        docAttachMailDesc.setDataFile(mailDescription);
        docAttachMailDesc.getData().setTextParam(AttachParams.FileName, "TR_PISRAS.xml");
        docAttachMailDesc.getData().setTextParam("PACKET_ID", idPacket);
        docContent.getAttaches().addAttach(docAttachMailDesc);
    }

    /**
     * Изменяет владельца документа <code>doc</code> на <code>user</code>
     * @param doc документ
     * @param user пользователь, который должен являться новым владельцем
     * @throws SQLException если возникли ошибки во время работы с БД
     */
    @Deprecated
    public static void changeOnwerByUser(Doc doc, User user) throws SQLException {
        // The owner is changed only when the target differs from the session user. If the target
        // is the session user, the document keeps whatever owner it already has.
        User currUser = Session.getSession().getCurrentUser();
        if (!currUser.equals(user)) {
            doc.setOwner(user);
        }
    }

    /**
     * Получает ИНН из файла
     * @param file файл
     * @return ИНН или пустая строка
     */
    public static String getInnFromFile(File file) {
        // Any failure is logged and "" is returned, so callers cannot tell an error from a file
        // with no INN.
        String innInFile = "";
        try {
            // Если файл не XML, то считаем что он в TXT-формате
            if (!MNSUtils.isXMLFile(file)) {
                MNSParser mns_parser = new MNSParser(file.getAbsolutePath());
                mns_parser.setFile(file);
                mns_parser.parse();
                // The loop assigns on every pass, so for a text file with several payers the last
                // payer's INN is returned; with no payers the result stays "".
                int count_payers = mns_parser.getDocPayersSize();
                for (int payer_id = 0; payer_id < count_payers; payer_id++) {
                    MNSPayer current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);
                    innInFile = current_payer.getINN();
                }
            } else {
                // The XML path goes through getParameter and uses its cache. The legal-entity INN
                // (ИННЮЛ) wins; the individual INN (ИННФЛ) is used only when the first is null or
                // empty.
                String inn1 = getParameter(file, "ИННЮЛ", MNSUtils.ATTR_CODING_FOR_INFO_FILE);
                String inn2 = getParameter(file, "ИННФЛ", MNSUtils.ATTR_CODING_FOR_INFO_FILE);
                if (inn1 != null && inn1.length() > 0) {
                    innInFile = inn1;
                } else {
                    if (inn2 != null && inn2.length() > 0) {
                        innInFile = inn2;
                    }
                }
            }
        } catch (Exception ex) {
            Log.error("Ошибка получения ИНН из файла", ex);
        }
        return innInFile;
    }

    /**
     * Получает КПП из файла
     * @param file файл
     * @return КПП или пустая строка
     */
    public static String getKppFromFile(File file) {
        String kpp = "";
        BufferedReader br = null;
        try {
            try {
                // XML is decided here by ".XML" in the file name, not by file content as in
                // getInnFromFile.
                if (file.getName().toUpperCase().indexOf(".XML") != -1) {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CODING_FOR_INFO_FILE));
                    String str;
                    int indexBegin;
                    while ((str = br.readLine()) != null) {
                        // The scan stops at the first line containing "КПП" whatever follows it.
                        // If the next character is ">", the text between the line's first ">" and
                        // last "<" is taken; if it is "=", the attribute value is taken. Trace for
                        // КПП="123456789": the value starts five characters after К, past =", and
                        // ends at the next quote, giving 123456789. Any other next character
                        // leaves kpp as "".
                        if ((indexBegin = str.indexOf("КПП")) >= 0) {
                            String symbol = str.substring(indexBegin + 3, indexBegin + 4);

                            if (symbol.equals(">")) {
                                kpp = str.substring(str.indexOf(">") + 1, str.lastIndexOf("<"));
                            }
                            if (symbol.equals("=")) {
                                kpp = str.substring(indexBegin + 5, str.indexOf("\"", indexBegin + 6));
                            }
                            break;
                        }
                    }
                } else {
                    MNSParser mns_parser = new MNSParser(file.getAbsolutePath());
                    mns_parser.setFile(file);
                    mns_parser.parse();
                    int count_payers = mns_parser.getDocPayersSize();
                    // For the text format only the first payer's KPP is used, even when the file
                    // lists several.
                    if (count_payers > 0) {
                        // kpp в любом случае берется для первого получателя/плательщика
                        MNSPayer current_payer = mns_parser.getMNSDocument().getPayers().get(0);
                        kpp = current_payer.getKPP();

                    }
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (Exception ex) {
            Log.error("Ошибка получения КПП из файла", ex);
        }

        return kpp;
    }

    /**
     * Получает КПП из имени файла
     * @param fileName имя файла
     * @return КПП
     */
    public static String getKppFromFileName(String fileName) {
        // Precondition: the name must have enough underscore tokens; otherwise indexing throws
        // ArrayIndexOutOfBoundsException. Text names keep the KPP as token 1. XML names keep INN
        // and KPP joined in token 3 when the first token is ДОХОД, otherwise in token 4, and the
        // KPP is everything after the first 10 characters: "1111111111222222222" gives
        // "222222222". A name with neither extension gives "".
        String[] file_split = fileName.split("_");
        String inn = "";
        if (fileName.toUpperCase().indexOf(".TXT") != -1) {
            inn = file_split[1];
        }
        if (fileName.toUpperCase().indexOf(".XML") != -1) {
            if (file_split[0].toUpperCase().equalsIgnoreCase("ДОХОД")) {
                inn = file_split[3].substring(10);
            } else {
                inn = file_split[4].substring(10);
            }
        }
        return inn;
    }

    /**
     * Получает ИНН из имени файла
     * @param fileName имя файла
     * @return String inn
     */
    public static String getInnFromFileName(String fileName) {
        // Same token layout as getKppFromFileName: for XML the first 10 characters of that joined
        // token, for text token 0 without its first character. With neither extension the result
        // is "".
        String[] file_split = fileName.split("_");
        String inn = "";
        if (fileName.toUpperCase().indexOf(".TXT") != -1) {
            inn = file_split[0].substring(1);
        }
        if (fileName.toUpperCase().indexOf(".XML") != -1) {
            if (file_split[0].toUpperCase().equalsIgnoreCase("ДОХОД")) {
                inn = file_split[3].substring(0, 10);
            } else {
                inn = file_split[4].substring(0, 10);
            }
        }
        return inn;
    }

    /**
     * In text names token 2 holds two four-character codes back to back; this returns the first
     * four characters, and getNO2CodeFromFileName returns the rest. Example: token "12345678"
     * gives "1234" here and "5678" there. XML names return token 2 whole.
     */
    public static String getNOCodeFromFileName(String fileName) {
        String[] file_split = fileName.split("_");
        String kno = "";
        if (fileName.toUpperCase().indexOf(".TXT") != -1) {
            kno = file_split[2].substring(0, 4);
        }
        if (fileName.toUpperCase().indexOf(".XML") != -1) {
            kno = file_split[2];
        }
        return kno == null ? "" : kno;
    }

    /**
     * For XML the ДОХОД test looks anywhere in the upper-cased name, not only at the first token
     * as getKppFromFileName does; such names use token 2, others token 3.
     */
    public static String getNO2CodeFromFileName(String fileName) {
        String[] file_split = fileName.split("_");
        String kno = "";
        if (fileName.toUpperCase().indexOf(".TXT") != -1) {
            kno = file_split[2].substring(4);
        }
        if (fileName.toUpperCase().indexOf(".XML") != -1) {
            if (fileName.toUpperCase().indexOf("ДОХОД") >= 0) {
                kno = file_split[2];
            } else {
                kno = file_split[3];
            }
        }
        return kno == null ? "" : kno;
    }

    /**
     * StringTokenizer drops empty tokens between adjacent underscores, so indexes can differ from
     * the split-based methods above for names with "__". With fewer than three tokens the last
     * token seen is returned whole, and an empty name gives "".
     */
    public static String getKNOFromFile (String fileName, boolean xml) {
        String result = "";
        StringTokenizer st = new StringTokenizer(fileName, "_");
        int i = 0;

        if (xml) {
            while (st.hasMoreTokens()) {
                result = st.nextToken();
                if (i == 2) {
                    break;
                }
                i++;
            }
        } else {
            while (st.hasMoreTokens()) {
                result = st.nextToken();
                if (i == 2) {
                    result = result.substring(0, 4);
                    break;
                }
                i++;
            }
        }

        return result;
    }

    /**
     * Token 3 for XML; for text, token 2 from its fifth character on, the part getKNOFromFile does
     * not return.
     */
    public static String getKNO2FromFile (String fileName, boolean xml) {
        String result = "";
        StringTokenizer st = new StringTokenizer(fileName, "_");
        int i = 0;

        if (xml) {
            while (st.hasMoreTokens()) {
                result = st.nextToken();
                if (i == 3) {
                    break;
                }
                i++;
            }
        } else {
            while (st.hasMoreTokens()) {
                result = st.nextToken();
                if (i == 2) {
                    result = result.substring(4);
                    break;
                }
                i++;
            }
        }

        return result;
    }

    /**
     * Each condition is appended only for a non-empty value, and the INN and KPP conditions also
     * need the organization flags from isFindToINN and isFindToKPP. Example: first name and INN
     * given with the flag on gives "WHERE FL_FIRSTNAME=? AND INN=?", bound as parameters 1 and 2.
     * With nothing given there is no WHERE and every power-of-attorney row is returned.
     */
    public static List<DoverProperty> getDover(ReportFileProperty reportFileProperty) throws SQLException {
        String kppInFile = reportFileProperty.getKpp();
        String innInFile = reportFileProperty.getInn();
        final String firstName = reportFileProperty.getFirstName();
        final String lastName = reportFileProperty.getLastName();
        final String patronymic = reportFileProperty.getPatronymic();
        boolean isAddWhere = false;

        final List<DoverProperty> doverProp = new ArrayList<DoverProperty>();

        // Joins the authorised-person table to powers of attorney by ID_UP and the legal entity by
        // PL_ID. The four selected columns feed DoverProperty in that order: id, number, start
        // date, end date.
        StringBuffer query = new StringBuffer("SELECT qref_POA.ID, qref_POA.POA_NUMBER, qref_POA.POA_DATE_START, qref_POA.POA_DATE_END " +
                                              "FROM qref_org_up INNER JOIN (qref_JUR_PERSON INNER JOIN qref_POA ON qref_JUR_PERSON.ID = qref_POA.PL_ID) ON " +
                                              "qref_org_up.ORG_ID = qref_POA.ID_UP");

        if (firstName != null && firstName.length() > 0) {

            query.append(" WHERE ");
            query.append(" qref_org_up.FL_FIRSTNAME=? ");
            isAddWhere = true;
        }
        if (lastName != null && lastName.length() > 0) {
            if (!isAddWhere) {
                query.append(" WHERE ");
            } else {
                query.append(" AND ");
            }
            query.append(" qref_org_up.FL_LASTNAME=? ");
            isAddWhere = true;
        }
        if (patronymic != null && patronymic.length() > 0) {
            if (!isAddWhere) {
                query.append(" WHERE ");
            } else {
                query.append(" AND ");
            }
            query.append(" qref_org_up.FL_PATRONIMICNAME=? ");
            isAddWhere = true;
        }
        if (innInFile != null && innInFile.length() > 0 && isFindToINN()) {
            if (!isAddWhere) {
                query.append(" WHERE ");
            } else {
                query.append(" AND ");
            }
            query.append(" qref_JUR_PERSON.INN=? ");
            isAddWhere = true;
        }
        if (kppInFile != null && kppInFile.length() > 0 && isFindToKPP()) {
            if (!isAddWhere) {
                query.append(" WHERE ");
            } else {
                query.append(" AND ");
            }
            query.append(" qref_JUR_PERSON.KPP=? ");
        }

        DBMS db = Session.getCoreManager().getDBMS();
        try {
            db.executeQuery(query.toString(), new IResultSetIterator() {
                @Override
                public void setArguments(PreparedStatement stmt) throws SQLException {
                    int i = 1;
                    if (firstName != null && firstName.length() > 0) {
                        stmt.setString(i++, firstName);
                    }
                    if (lastName != null && lastName.length() > 0) {
                        stmt.setString(i++, lastName);
                    }
                    if (patronymic != null && patronymic.length() > 0) {
                        stmt.setString(i++, patronymic);
                    }
                    if (innInFile != null && innInFile.length() > 0 && isFindToINN()) {
                        stmt.setString(i++, innInFile);
                    }
                    if (kppInFile != null && kppInFile.length() > 0 && isFindToKPP()) {
                        stmt.setString(i, kppInFile);
                    }

                }
                @Override
                public void processResultSet(ResultSet rs)
                        throws Exception {
                    while (rs.next()) {
                        DoverProperty dp = new DoverProperty(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4));
                        doverProp.add(dp);
                    }
                }
            });
        } catch (Exception e) {
            throw new SQLException(e);
        }
        return doverProp;
    }

    /**
     * Same pattern as getDover, limited to the legal entity's INN and the authorised person's
     * FL_INN; with both empty every row is returned.
     */
    public static List<DoverProperty> getOnDov(String inn, String innFL) throws SQLException {
        final String innLocal = inn;
        final String innFLLocal = innFL;
        boolean isAddWhere = false;

        final List<DoverProperty> doverProp = new ArrayList<DoverProperty>();

        StringBuffer query = new StringBuffer("SELECT qref_POA.ID, qref_POA.POA_NUMBER, qref_POA.POA_DATE_START, qref_POA.POA_DATE_END ");
        query.append("FROM qref_org_up INNER JOIN (qref_JUR_PERSON INNER JOIN qref_POA ON qref_JUR_PERSON.ID = qref_POA.PL_ID) ");
        query.append("ON qref_org_up.ORG_ID = qref_POA.ID_UP");

        if (innLocal != null && innLocal.length() > 0) {
            if (!isAddWhere) {
                query.append(" WHERE ");
            } else {
                query.append(" AND ");
            }
            query.append(" qref_JUR_PERSON.INN=? ");
            isAddWhere = true;
        }
        if (innFLLocal != null && innFLLocal.length() > 0) {
            if (!isAddWhere) {
                query.append(" WHERE ");
            } else {
                query.append(" AND ");
            }
            query.append(" qref_org_up.FL_INN=? ");
        }

        DBMS db = Session.getCoreManager().getDBMS();
        try {
            db.executeQuery(query.toString(), new IResultSetIterator() {
                @Override
                public void setArguments(PreparedStatement stmt) throws SQLException {
                    int i = 1;
                    if (innLocal != null && innLocal.length() > 0) {
                        stmt.setString(i++, innLocal);
                    }
                    if (innFLLocal != null && innFLLocal.length() > 0) {
                        stmt.setString(i, innFLLocal);
                    }
                }
                @Override
                public void processResultSet(ResultSet rs)
                        throws Exception {
                    while (rs.next()) {
                        DoverProperty dp = new DoverProperty(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4));
                        doverProp.add(dp);
                    }
                }
            });
        } catch (Exception e) {
            throw new SQLException(e);
        }
        return doverProp;
    }

    /**
     * Plain holder for the three exchange fields read by getFieldsForExchange.
     */
    public static class FieldExchange {
        private String exchangeType;

        private String transactionType;

        private String mnsDocType;

        public FieldExchange(String exchangeType, String transactionType,
                String mnsDocType) {
            this.exchangeType = exchangeType;
            this.transactionType = transactionType;
            this.mnsDocType = mnsDocType;
        }

        public String getExchangeType() {
            return exchangeType;
        }

        public void setExchangeType(String exchangeType) {
            this.exchangeType = exchangeType;
        }

        public String getTransactionType() {
            return transactionType;
        }

        public void setTransactionType(String transactionType) {
            this.transactionType = transactionType;
        }

        public String getMnsDocType() {
            return mnsDocType;
        }

        public void setMnsDocType(String mnsDocType) {
            this.mnsDocType = mnsDocType;
        }
    }

    /**
     * The three fields must exist on the document. null is returned only when all three values are
     * null or empty; otherwise the holder may still carry null or empty members.
     */
    public static FieldExchange getFieldsForExchange(DocContent doc) {
        DocFieldContent fields = doc.getFields();
        String exchangeType = fields.getField("TypeExchange").getValue();
        String transactionType = fields.getField("TransactionType").getValue();
        String mnsDocType = fields.getField("MNSDocType").getValue();
        if ((exchangeType == null || exchangeType.length() == 0) &&
            (transactionType == null || transactionType.length() == 0) &&
            (mnsDocType == null || mnsDocType.length() == 0)) {
            return null;
        }
        return new FieldExchange(exchangeType, transactionType, mnsDocType);
    }
    /**
     * Записывает дату в указанное поле таблицы ExtendedDocAttributes
     * @param docID идентификатор документа
     * @param fieldNameForExtendedDocAttributes имя поля
     * @param date дата
     */
    public static void updateExtendedDocAttributesFromDate(int docID, String fieldNameForExtendedDocAttributes, Date date) {
        // The date is formatted with the default locale's date-time format and written as a quoted
        // literal into the UPDATE text. A null or empty column name makes this a no-op, and a
        // failed update is swallowed by executeQuery returning false.
        if ((fieldNameForExtendedDocAttributes != null) && (fieldNameForExtendedDocAttributes.length() != 0)) {
            String formatDate = DateFormat.getDateTimeInstance().format(date);
            String query = new StringBuffer("UPDATE ExtendedDocAttributes SET ").
                                append(fieldNameForExtendedDocAttributes).
                                append("='").append(formatDate).append("' WHERE DocID=").append(docID).toString();

            executeQuery(query);
        }
    }

    @Deprecated
    public static boolean executeQuery(String query) {
        // Returns the DBMS result, or false when an SQLException occurs, so callers cannot tell a
        // failure from a false result.
        try {
            DBMS db = Session.getCoreManager().getDBMS();
            return db.executeQuery(query);
        } catch (SQLException ex) {
            return false;
        }
    }
    /**
     * Возвращает код налогового органа из имени файла
     *
     * @param fileName имя файла
     * @return КНО если определить его не удалось, то будет возвращен null
     */
    public static String getKNOFromFileName(String fileName) {
        // Returns the third underscore token, or null when the name has fewer than three. A name
        // with no tokens at all (empty or only underscores) makes the first nextToken throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(fileName, "_");
        st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        return st.nextToken();
    }

    /**
     * Возвращает первое вложение документа, базовый тип которого не MNSNotSign
     * @return DocAttach или null, если таких вложений нет
     */
    public static DocAttach getSignNeededAttach(Doc doc) {
        // Attachment order decides: the first attachment whose type's base system name is not
        // MNSNotSign is returned.
        for (DocAttach docAtt : doc.getContent().getAttaches()) {
            if (docAtt.getAttachType().getBaseSystemName().equals("MNSNotSign")) {
                continue;
            }
            return docAtt;
        }
        return null;
    }

    /**
     * The first call per current organization reads ISFINDTOINN; the value 1 means true, and
     * anything else, a missing row or an error (logged) means false. The result is stored even
     * after an error, so later calls do not retry.
     */
    public static boolean isFindToINN() {
       String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
       if (isFindToINNMap.containsKey(orgSystemName)) {
           return isFindToINNMap.get(orgSystemName);
       }
       DBMS db = Session.getCoreManager().getDBMS();
       String query = "SELECT ISFINDTOINN FROM qref_org_attrib WHERE SYSTEMNAME=?";
       boolean result = false;
       try {
           OrgPropertyIterator iterator = new OrgPropertyIterator(orgSystemName);
           db.executeQuery(query, iterator);
           result = iterator.result;
       } catch (Exception ex) {
           Log.error("Ошибка работы со справочником", ex);
       }
       isFindToINNMap.put(orgSystemName, result);
       return result;
    }

    /**
     * Same pattern as isFindToINN for the ISFINDTOKPP column; getDover calls it twice per search
     * and gets the cached value the second time.
     */
    public static boolean isFindToKPP() {
        String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
        if (isFindToKPPMap.containsKey(orgSystemName)) {
            return isFindToKPPMap.get(orgSystemName);
        }
        DBMS db = Session.getCoreManager().getDBMS();
        String query = "SELECT ISFINDTOKPP FROM qref_org_attrib WHERE SYSTEMNAME=?";
        boolean result = false;
        try {
            OrgPropertyIterator iterator = new OrgPropertyIterator(orgSystemName);
            db.executeQuery(query, iterator);
            result = iterator.result;
        } catch (Exception ex) {
            Log.error("Ошибка работы со справочником", ex);
        }
        isFindToKPPMap.put(orgSystemName, result);
        return result;
    }

    /**
     * Same cached read for ISADDKPPUPFROMFILE of the current organization; errors are logged and
     * give false.
     */
    public static boolean isAddKPPUPFromFile() {
        String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
        if (isAddKPPUPFromFile.containsKey(orgSystemName)) {
            return isAddKPPUPFromFile.get(orgSystemName);
        }
        DBMS db = Session.getCoreManager().getDBMS();
        String query = "SELECT ISADDKPPUPFROMFILE FROM qref_org_attrib WHERE SYSTEMNAME=?";
        boolean result = false;
        try {
            OrgPropertyIterator iterator = new OrgPropertyIterator(orgSystemName);
            db.executeQuery(query, iterator);
            result = iterator.result;
        } catch (Exception ex) {
            Log.error("Ошибка работы со справочником", ex);
        }
        isAddKPPUPFromFile.put(orgSystemName, result);
        return result;
     }

    /**
     * Same cached read for ISADDKPPFROMFILE of the current organization.
     */
    public static boolean isAddKPPFromFile() {
        String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
        if (isAddKPPFromFile.containsKey(orgSystemName)) {
            return isAddKPPFromFile.get(orgSystemName);
        }
        DBMS db = Session.getCoreManager().getDBMS();
        String query = "SELECT ISADDKPPFROMFILE FROM qref_org_attrib WHERE SYSTEMNAME=?";
        boolean result = false;
        try {
            OrgPropertyIterator iterator = new OrgPropertyIterator(orgSystemName);
            db.executeQuery(query, iterator);
            result = iterator.result;
        } catch (Exception ex) {
            Log.error("Ошибка работы со справочником", ex);
        }
        isAddKPPFromFile.put(orgSystemName, result);
        return result;
     }

    /**
     * Same cached read for ISADDINNFROMFILE of the current organization.
     */
    public static boolean isAddINNFromFile() {
       String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
       if (isAddINNFromFile.containsKey(orgSystemName)) {
           return isAddINNFromFile.get(orgSystemName);
       }
       DBMS db = Session.getCoreManager().getDBMS();
       String query = "SELECT ISADDINNFROMFILE FROM qref_org_attrib WHERE SYSTEMNAME=?";
       boolean result = false;
       try {
           OrgPropertyIterator iterator = new OrgPropertyIterator(orgSystemName);
           db.executeQuery(query, iterator);
           result = iterator.result;
       } catch (Exception ex) {
           Log.error("Ошибка работы со справочником", ex);
       }
       isAddINNFromFile.put(orgSystemName, result);
       return result;
    }

    /**
     * Unlike the flag readers above, this takes an explicit system name and rethrows errors as
     * SQLException without caching, so a failed read is retried on the next call.
     */
    public static boolean getISUP(String orgSystemName) throws SQLException {
        if (isOrgUPMap.containsKey(orgSystemName)) {
            return isOrgUPMap.get(orgSystemName);
        }
        DBMS db = Session.getCoreManager().getDBMS();
        String query = "SELECT ISUP FROM qref_org_attrib WHERE SYSTEMNAME=?";
        boolean result = false;
        try {
            OrgPropertyIterator iterator = new OrgPropertyIterator(orgSystemName);
            db.executeQuery(query, iterator);
            result = iterator.result;
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
        isOrgUPMap.put(orgSystemName, result);
        return result;
    }

    /**
     * result becomes true only when column 1 of the first row equals 1. A SQL NULL reads as 0
     * through getInt, so it gives false, as does a missing row.
     */
    static class OrgPropertyIterator implements IResultSetIterator {
        private String orgSystemName;

        boolean result = false;

        public OrgPropertyIterator(String orgSystemName) {
            this.orgSystemName = orgSystemName;
        }

        @Override
        public void setArguments(PreparedStatement stmt) throws SQLException {
            stmt.setString(1, orgSystemName);
        }

        @Override
        public void processResultSet(ResultSet rs) throws Exception {
            if (rs.next()) {
                if (rs.getInt(1) == 1) {
                    result = true;
                }
            }
        }
    }

    /**
     * A key qualifies when one of the organization's key levels has the requested level name
     * (ignoring case) and the session user owns that key. An organization with no levels, or no
     * qualifying key, raises an exception before any dialog is shown.
     */
    public static SignKey getChooseKeyDialogResult(Window owner, Org org, String signLevel, String docDesc) throws Exception {
        SignManager signMngr = Session.getCoreManager().getSignManager();
        List<SignKeyLevel> signKeyLevelList = signMngr.getSignKeyLevelListByOrg(org);
        List<SignKey> signKeyList = signMngr.getSignKeysByUser(Session.getSession().getCurrentUser());

        if (signKeyLevelList != null && !signKeyLevelList.isEmpty()) {
            List<SignKey> keys = new ArrayList<SignKey>();
            for (SignKeyLevel keyLevel : signKeyLevelList) {
                if (keyLevel.getLevel().getName().equalsIgnoreCase(signLevel) &&
                    signKeyList.contains(keyLevel.getKey())) {
                    keys.add(keyLevel.getKey());
                }
            }

            if (keys.isEmpty()) {
                throw new Exception("У организации не установлено ни одной подписи типа " + signLevel);
            }
            ConfigProp cp = ConfigFactory.getDefaultConfig();

            // The dialog appears only when MNS.AnswerDocAutoSign is "false" or unset. Any other
            // value, even an empty string, picks the first qualifying key without asking.
            // Cancelling the dialog raises an exception.
            boolean showChooseWindow = "false".equalsIgnoreCase(cp.getProperty("MNS.AnswerDocAutoSign", "false"));
            if (showChooseWindow) {
                ChooseKeyDialog dialog = new ChooseKeyDialog(owner, keys, signLevel, docDesc);
                dialog.showWindow();
                SignKey result = dialog.getChoosedKey();
                if (result == null) {
                    throw new Exception("Операция отменена пользователем");
                }
                return result;
            } else {
                return keys.get(0);
            }
        } else {
            throw new Exception("У локальной организации не настроен ни один ключ подписи!");
        }
    }

    /**
     * Выбирает состояние документа
     * @param currentState
     * @param newState
     * @param docType
     * @return
     */
    public static int chooseState(int currentState, int newState, String docType) {
        // Passes an empty exchange type, so the application, presentation and error-packet rules
        // in the four-argument form never match.
        return chooseState(currentState, newState, docType, "");
    }

    /**
     * Выбирает состояние документа согласно правилам
     * @param currentState - текущее состояние документа
     * @param newState - желаемое новое состояние документа
     * @param docType - тип документа
     * @param typeExchange - тип обмена
     * @return - результирующее состояние документа
     */
    public static int chooseState(int currentState, int newState, String docType, String typeExchange) {
        // Rules are tried in order and the first match wins. For the three application types the
        // error and refusal states are final. From APPLICATION_ACCEPTED only REFUSE_BY_FNS may
        // replace the state. Any other current state takes the new one. Trace: current
        // APPLICATION_ACCEPTED with new ACCEPT_FNS keeps APPLICATION_ACCEPTED.
        if (typeExchange.equalsIgnoreCase(APPLICATION) &&
            (docType.equalsIgnoreCase("MNS_OBRNP") ||
             docType.equalsIgnoreCase("MNS_DOV") ||
             docType.equalsIgnoreCase("MNS_ENCLOSURE501"))) {
            if (currentState != MNSDocState.ERROR && currentState != MNSDocState.REFUSE_BY_FNS && currentState != MNSDocState.REFUSED_BY_SOED) {
                if (currentState != MNSDocState.APPLICATION_ACCEPTED) {
                    return newState;
                }
                if (newState == MNSDocState.REFUSE_BY_FNS) {
                    return newState;
                }
            }
            return currentState;
        }

        // For presentations, the EOD acceptance, refusal and correction states are never replaced.
        if (typeExchange.equalsIgnoreCase(PRESENTATION) &&
            (currentState == MNSDocState.REFUSED_BY_EOD || currentState == MNSDocState.ACCEPTED_BY_EOD || currentState == MNSDocState.REQUIRE_CORRECTION)) {
            return currentState;
        }

        // Эти состояния можно установить всегда
        if (newState == MNSDocState.TAX_ORDER_ACCEPTED || newState == MNSDocState.TAX_ORDER_REJECTED) {
            return newState;
        }

        if (newState == MNSDocState.APPLICATION_ABONDON || newState == MNSDocState.APPLICATION_MISMATCH) {
            return newState;
        }

        // Relies on the numeric order of the MNSDocState constants: from ACCEPT_FNS any larger
        // state is accepted except ACCEPT_SOED.
        if (currentState == MNSDocState.ACCEPT_FNS && newState > MNSDocState.ACCEPT_FNS && newState != MNSDocState.ACCEPT_SOED) {
            return newState;
        }

        // From ACCEPT_SOED any requested state is taken.
        if (currentState == MNSDocState.ACCEPT_SOED) {
            return newState;
        }

        // From ERROR the document can move to ACCEPT_FNS, REQUIRE_CORRECTION, or any state
        // numbered from ACCEPTED_BY_EOD up to GOT_ANSWER inclusive.
        if (currentState == MNSDocState.ERROR &&
            (newState == MNSDocState.ACCEPT_FNS || newState == MNSDocState.REQUIRE_CORRECTION || (newState >= MNSDocState.ACCEPTED_BY_EOD && newState <= MNSDocState.GOT_ANSWER))) {
            return newState;
        }

        // Same recovery set as from ERROR.
        if (currentState == MNSDocState.REFUSE_BY_FNS &&
            (newState == MNSDocState.ACCEPT_FNS || newState == MNSDocState.REQUIRE_CORRECTION || (newState >= MNSDocState.ACCEPTED_BY_EOD && newState <= MNSDocState.GOT_ANSWER))) {
            return newState;
        }

        // From REFUSED_BY_EOD only the four listed states are allowed, with no range as in the two
        // rules above.
        if (currentState == MNSDocState.REFUSED_BY_EOD &&
            (newState == MNSDocState.ACCEPT_FNS || newState == MNSDocState.REQUIRE_CORRECTION || newState == MNSDocState.ACCEPTED_BY_EOD || newState == MNSDocState.GOT_ANSWER)) {
            return newState;
        }

        // A refusal never overrides a pending correction, while the correction may still be
        // accepted by the next rule.
        if (currentState == MNSDocState.REQUIRE_CORRECTION && newState == MNSDocState.REFUSED_BY_EOD) {
            return currentState;
        }

        if (currentState == MNSDocState.REQUIRE_CORRECTION && newState == MNSDocState.ACCEPTED_BY_EOD) {
            return newState;
        }

        // Acceptance is likewise not overridden by a refusal, but a later correction request does
        // replace it.
        if (currentState == MNSDocState.ACCEPTED_BY_EOD && newState == MNSDocState.REFUSED_BY_EOD) {
            return currentState;
        }

        if (currentState == MNSDocState.ACCEPTED_BY_EOD && newState == MNSDocState.REQUIRE_CORRECTION) {
            return newState;
        }

        // Only these request-like types move from ACCEPTED_BY_EOD to GOT_ANSWER; the type is
        // compared after upper-casing.
        if (currentState == MNSDocState.ACCEPTED_BY_EOD && newState == MNSDocState.GOT_ANSWER
                && (docType.toUpperCase().equals("MNS_ZAPR") || 
                    docType.toUpperCase().equals("MNS_QUERY") || 
                    docType.toUpperCase().equals("MNS_QRY_ION") || 
                    docType.toUpperCase().equals("MNS_QRY_ION_OFF") || 
                    docType.toUpperCase().equals("MNS_DOV"))) {
            return newState;
        }

        // From DELIVERED_FNS any larger state is accepted except ACCEPT_SOED, as for ACCEPT_FNS
        // above.
        if (currentState == MNSDocState.DELIVERED_FNS && newState > MNSDocState.DELIVERED_FNS && newState != MNSDocState.ACCEPT_SOED) {
            return newState;
        }

        // Fallback for the listed types: whenever the current state is 13 or lower, the requested
        // state is taken. MNS_DELIVERYADVICE qualifies only in the error-packet exchange. Any case
        // not matched so far keeps the current state.
        if (currentState <= 13 &&
            (docType.toUpperCase().equals("MNS_DECLARATION") || 
             docType.toUpperCase().equals("MNS_2NDFL") ||
             docType.toUpperCase().equals("MNS_QRY_ION") || 
             docType.toUpperCase().equals("MNS_QRY_ION_OFF") || 
             docType.toUpperCase().equals("MNS_DOV") || 
             docType.toUpperCase().equals("MNS_QUERY") || 
             docType.toUpperCase().equals("MNS_TEXT") || 
             docType.toUpperCase().equals("MNS_ZAPR") || 
             docType.toUpperCase().equals("MNS_OBRNP") || 
             docType.toUpperCase().equals("MNS_ENCLOSURE501") || 
             docType.toUpperCase().equals("MNS_ZVLRPOK") || 
             docType.toUpperCase().equals("MNS_NOTICE_CORRECT_OUT") || 
             docType.toUpperCase().equals("MNS_NOTICE_REFUSE_OUT") || 
             docType.toUpperCase().equals("MNS_DOC") || 
             docType.toUpperCase().equals("MNS_DOCENCLOSURE") || 
             docType.toUpperCase().equals("MNS_BANK_NOTICE") ||
             docType.toUpperCase().equals("MNS_PRESENTATION") ||
             docType.toUpperCase().equals("MNS_PRESENCLOSURE") ||
             docType.toUpperCase().equals("ON_DOV") ||
             docType.toUpperCase().equals("DECLENCLOSURE") ||
             (typeExchange.equalsIgnoreCase(TYPEEXCHANGE_ERRORPACKET) &&
              docType.toUpperCase().equals("MNS_DELIVERYADVICE")))) {
            return newState;
        }
        return currentState;
    }

    /**
     * Преобразует сертификат в DER-кодировке в строку Base64 с заголовками PEM
     * @param byteCert bytes сертификата в DER-кодировке
     * @return String сертификат в Base64
     */
    @Deprecated
    public static String getBase64Cert(byte[] byteCert) {
        // Header, line break, Base64 body, line break, footer. Unlike encodeTextBase64, no CR or
        // LF is stripped from the encoder output.
        StringBuffer certBase64 = new StringBuffer();
        certBase64.append(BEGIN_CERT);
        certBase64.append("\n");
        certBase64.append(encodeBase64(byteCert));
        certBase64.append("\n");
        certBase64.append(END_CERT);
        return certBase64.toString();
    }

    /**
     * Returns the first result<N>.html, counting from 1, that does not yet exist in dir. The file
     * is only named, not created.
     */
    public static File getResultFile(File dir) {
        File resultFile;
        int index = 1;
        do {
            resultFile = new File(dir, "result" + index++ + ".html");
        } while (resultFile.exists());
        return resultFile;
    }

    /**
     * Проверяет размер входящих вложений и вложений которые будут добавлены
     * к документу. Если размер допустимый, то вернет false
     * @param doc - документ
     * @param filesToAdd - файлы, которые требуется сохранить, как вложение
     * @return boolean
     * @throws SQLException - если не удалось получить доступ к БД
     */
    public static boolean isMaxSizeAttachesToSend(Doc doc, List<File> filesToAdd)
            throws SQLException, IOException {
        // A non-numeric setting throws NumberFormatException; a negative one means no limit.
        // Existing attachment lengths and the sizes of new files that exist are added up, and true
        // means the sum is strictly over the limit. Example: limit 1000, attachments 600 and a new
        // 500-byte file give 1100 > 1000, so true.
        long settingsMaxSizeAttaches = Long.parseLong(
                Session.getSession().getConfig().getProperty(PARAM_NAME_MAXSIZEATTACHES, "-1"));
        if (settingsMaxSizeAttaches < 0) {
            return false;
        }
        long sizeAttachesWithToBeeAdded = 0;
        if (doc != null) {
            for (DocAttach docAttach : doc.getContent().getAttachList()) {
                sizeAttachesWithToBeeAdded += docAttach.getData().getDataLength();
            }
        }
        if (filesToAdd != null) {
            for (File fileToAdd : filesToAdd) {
                if (fileToAdd.exists()) {
                    sizeAttachesWithToBeeAdded += fileToAdd.length();
                }
            }
        }
        return sizeAttachesWithToBeeAdded > settingsMaxSizeAttaches;
    }

    public static void setDefaultDestination(Doc doc, int idRcpList) throws Exception {
        DocType docType = doc.getType();
        // Nothing happens for document types that cannot be sent.
        if (docType.canBeSended()) {
            RecipientList rlist = Session.getCoreManager().getOrgManager().getRecipientList(idRcpList);
            Collection<ExternalOrg> orgList = new HashSet<ExternalOrg>();

            if (rlist != null) {
                LocalOrg lorg = null;
                // Recipients are narrowed by the user's group and, only for types that use the
                // current organization context, by the document's owning local organization.
                if (docType.isUseCurrentOrgContext()) {
                    lorg = doc.getOrgOwned();
                }
                UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
                List<ExternalOrg> recipients = Session.getCoreManager().
                        getOrgManager().getRecipients(rlist, userGroup, lorg);
                orgList.addAll(recipients);
            } else {
                // Without a recipient list, a destination is set only when exactly one external
                // organization exists.
                List<ExternalOrg> orgs = Session.getCoreManager().getOrgManager().getExternalOrgList();
                if (orgs.size() == 1) {
                    orgList.add(orgs.get(0));
                }
            }

            // Устанавливаем найденных получателей
            if (orgList.size() > 0) {
                // The HashSet has already removed duplicate organizations. Destinations are
                // replaced only when at least one was found, so an empty result leaves the
                // document's existing destinations alone.
                List<DocDestination> destList = new ArrayList<DocDestination>(orgList.size());
                for (ExternalOrg externalOrg : orgList) {
                    destList.add(new DocDestination(doc.getDBID(), externalOrg.getDBID(), 0));
                }
                Session.getSession().getCurrentCoreManager().getDocDestinationManager().setDestinations(doc, destList);
            }
        }
    }

    /**
     * Устанавливаем конечного получателя из списка кэша
     * @param doc - документ
     * @return List<DocDestination> - лист с получателем
     * @throws Exception если не удалось получить информацию
     */
    public static List<DocDestination> getDestination(Doc doc) throws Exception {
        // A document with no attachment that needs a signature returns an empty list and is not
        // deleted. Otherwise the authority code comes from the attachment's file name, and the
        // organization is accepted only if it is in ExchangeUtil's cached set. If none is found,
        // the document is deleted before the exception is thrown.
        List<DocDestination> dest = new ArrayList<DocDestination>(0);
        DocAttach docAtt = getSignNeededAttach(doc);
        if (docAtt == null) {
            return dest;
        }
        String fileName = docAtt.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
        String kno = getNOCodeFromFileName(fileName);

        try {
            ExternalOrg orgNO = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(kno);
            if (ExchangeUtil.getCacheExternalOrg().contains(orgNO)) {
                dest.add(new DocDestination(orgNO));
            }
        } catch (SQLException ex) {
            // получатель не найден - обрабатывается ниже
        }
        if (dest.isEmpty()) {
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw new Exception("Не удалось определить коресподдента для файла: " +
                    fileName + "\n Код инспекции: " + kno);
        }
        return dest;
    }

    /**
     * Определяет получателя документа
     * @param doc - документ
     * @param attachFile - файл из которого получаем получателя
     * @return List<DocDestination> - лист с получателем
     * @throws Exception - ошибки
     */
    public static List<DocDestination> getDestination(Doc doc, File attachFile)  throws Exception {
        List<DocDestination> dest = new ArrayList<DocDestination>(0);
        // For the main organization the destination comes from the database alone, and a missing
        // one deletes the document and throws.
        Org orgNO = ExchangeUtil.getDestinationFromDB();
        if (orgNO == null && ExchangeUtil.isMainOrg()) {
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw new Exception("Для документа не удалось определить НО !");
        }

        // For other organizations the authority code is the third token of the attachment file
        // name, or for names starting with Z the ИдПол parameter read from attachFile as Cp866. If
        // the lookup fails with SQLException, an empty list is returned.
        if (!ExchangeUtil.isMainOrg()) {
            DocAttach docAtt = getSignNeededAttach(doc);
            if (docAtt == null) {
                return dest;
            }
            String fileName = docAtt.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
            String kno = getKNOFromFileName(fileName);

            //Если документ с префиксом Z то берем кно не из имени файла, а из параметра ИдПол файла
            if (fileName.toUpperCase().startsWith("Z")) {
                kno = getParameter(attachFile, "ИдПол", "Cp866");
            }

            try {
                orgNO = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(kno);
            } catch (SQLException ex) {
                return dest;
            }
        }
        dest.add(new DocDestination((ExternalOrg)orgNO));
        return dest;
    }

    public static String encodeBase64(byte[] bytes) {
        return new BASE64Encoder().encode (bytes);
    }

    /**
     * A decoding IOException yields an empty array, the same result as empty input.
     */
    public static byte[] decodeBase64(String string) {
        try {
            return new BASE64Decoder().decodeBuffer(string);
        } catch (IOException ex) {
            return new byte[0];
        }
    }
    /**
     * Расшифровывает зашифрованный стандартом BASE64 текст.
     * @param is
     * @param os
     * @throws IOException
     */
    public static void decodeBase64(InputStream is, OutputStream os) throws IOException {
        // Unlike the string form, errors propagate; neither stream is closed here.
        new BASE64Decoder().decodeBuffer(is, os);
    }

    /**
     * Возвращает парсер (MNSXMLParser) данных, полученных из файла
     * @param file входящий файл ИФНС
     * @return парсер данных или null, если не удалось найти
     * @throws Exception
     */
    public static MNSXMLParser getMNSXMLParser(File file) throws Exception {
        // Returns null both for a non-XML file and for a failed parse. The parser is not stored in
        // getParameter's cache.
        MNSXMLParser parser = null;
        if (isXMLFile(file)) {
            parser = new MNSXMLParser(file);
            parser.setCoding(MNSUtils.ATTR_CODING_FOR_INFO_FILE);
            if (!parser.parse()) {
                return null;
            }
        }
        return parser;
    }

    /**
     * Mirror of getMNSXMLParser for the text format: null for an XML file or a failed parse.
     */
    public static MNSParser getMNSTXTParser(File file) throws Exception {
        MNSParser parser = null;
        if (!isXMLFile(file)) {
            parser = new MNSParser(file.getAbsolutePath());
            parser.setFile(file);
            if (!parser.parse()) {
                return null;
            }
        }
        return parser;
    }

    /**
     * The file name is trimmed before binding. Only the first DOC row counts; no row gives -1, and
     * so does a database error (logged).
     */
    public static Integer getDocIDByAttachFileName(String fileName) {
        DBMS db = Session.getCoreManager().getDBMS();
        final List<Integer> resultList = new ArrayList<Integer>(1);
        try {
            db.executeQuery(SQL_GET_DOC_ID_BY_FILENAME_FROM_ATACHSTORE, new IResultSetIterator() {
                public void setArguments(PreparedStatement stmt) throws SQLException {
                    stmt.setString(1, fileName.trim());
                }

                public void processResultSet(ResultSet rs) throws Exception {
                    while (rs.next()) {
                        resultList.add(rs.getInt("DOC"));
                    }
                }
            });

        } catch (Exception ex) {
            Log.error("Ошибк идентификатора документа по имени файла вложения.", ex);
            return -1;
        }
        return resultList.isEmpty() ? -1 : resultList.get(0);
    }
    
    /**
     * Возвращает значение атрибута, которое храниться в XML
     * 
     * @param elementRequired - родительский элемент
     * @param attributeRequired - значение которое необходимо вернуть
     * @return - Значение атрибута, иначе null
     */
    public static String getAttrValueXMLByStax(File file, String elementRequired, String attributeRequired) throws XMLStreamException, FileNotFoundException {
        // External entities are disabled on the factory. The scan stops at the first element whose
        // local name matches ignoring case and namespace. It returns that element's first matching
        // attribute, trimmed, or null when the element is absent or lacks the attribute; later
        // elements with the same name are not examined.
        String result = null;
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        FileInputStream in = new FileInputStream(file);
        XMLStreamReader xmlStreamReader = f.createXMLStreamReader( in );
        XMLEventReader r = f.createXMLEventReader( xmlStreamReader );
        // Both the file stream and the event reader are closed in finally, even when parsing
        // throws; the stream reader is closed only on normal return.
        try {
            while(r.hasNext()) {
                XMLEvent event = r.nextEvent();
                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (elementRequired.equalsIgnoreCase(start.getName().getLocalPart())) {
                        Iterator i = start.getAttributes();
                        while (i.hasNext()) {
                            Attribute attr = (Attribute) i.next();
                            if (attributeRequired.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                result = attr.getValue().trim();
                                break;
                            }                                
                        }
                        break;
                    }
                }
            }
        } finally {
            closeStream(in);
            r.close();
        }
        xmlStreamReader.close();
        return result;
    }
    
    /**
     * Возвращает значения атрибута, которые хранятся в XML
     * 
     * @param elementRequired - родительский элемент
     * @param attributeRequired - значение которое необходимо вернуть
     * @return - List<String> - список значений атрибута, иначе пустой список
     */
    public static List<String> getAttrValueAsListXMLByStax(File file, String elementRequired, String attributeRequired) throws XMLStreamException, FileNotFoundException {
        // Unlike getAttrValueXMLByStax, the whole document is read and every matching element adds
        // its value, giving one entry per element that has the attribute, in document order.
        List<String> result = new ArrayList<String>();
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        FileInputStream in = new FileInputStream(file);
        XMLStreamReader xmlStreamReader = f.createXMLStreamReader( in );
        XMLEventReader r = f.createXMLEventReader( xmlStreamReader );
        try {
            while(r.hasNext()) {
                XMLEvent event = r.nextEvent();
                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (elementRequired.equalsIgnoreCase(start.getName().getLocalPart())) {
                        Iterator i = start.getAttributes();
                        while (i.hasNext()) {
                            Attribute attr = (Attribute) i.next();
                            if (attributeRequired.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                result.add(attr.getValue().trim());
                                break;
                            }                                
                        }
                    } 
                }
            }
        } finally {
            closeStream(in);
            r.close();
        }
        xmlStreamReader.close();
        return result;
    }

    /**
     * Close failures are logged rather than thrown, so they cannot hide an exception already
     * propagating from the finally blocks above.
     */
    private static void closeStream(InputStream in) {
        try {
            in.close();
        } catch (IOException ex) {
            Log.error("Ошибка закрытия файла", ex);
        }
    }
    
    /**
     * Формирует извещение о получении документов пакета
     *
     * @param packet пакет
     * @param email адрес эл. почты
     * @param fileNameID идентификатор файла
     * @return извещение о получении
     * @throws Exception если возникли ошибки во время работы с классом формата
     */
    public static IzOn getDeliveryAdviceWithPrefixIZ501(MNSPacketIn packet, String email, 
                                            String fileNameID, String documentType, String kpp, String inn, String opOrgName, String orgName) throws Exception {
        // Builds the notice as JAXB objects: the confirming party (email, INN, KPP, organization
        // name), the receipt date and time from the moment of the call, one entry per packet
        // document, then the sender and receiver blocks and the header fields. documentType is not
        // read.
        ObjectFactory objFactory = new ObjectFactory();
        IzOn deliveryAdvice = objFactory.createIzOn();

        /*** Блок IzOn/Document ***/
        deliveryAdvice.setDocument(objFactory.createIzOnDocument());

        deliveryAdvice.getDocument().setKnd("1167004");
        // Подтверждение получения документа
        deliveryAdvice.getDocument().setPodtvDok(objFactory.createSvUchObm());
        deliveryAdvice.getDocument().getPodtvDok().setEmail(email);


        deliveryAdvice.getDocument().getPodtvDok().setJul(objFactory.createSvUchObmJul());
        deliveryAdvice.getDocument().getPodtvDok().getJul().setInnJul(inn);
        deliveryAdvice.getDocument().getPodtvDok().getJul().setKpp(kpp);
        deliveryAdvice.getDocument().getPodtvDok().getJul().setNaimOrg(orgName);


        deliveryAdvice.getDocument().setSvIzveschG(objFactory.createIzOnDocumentSvIzveschG());
        SimpleDateFormat sdfDate =  new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdfTime =  new SimpleDateFormat("HH.mm.ss");
        Date currDate = new Date();

        deliveryAdvice.getDocument().getSvIzveschG().setDataPol(sdfDate.format(currDate));
        deliveryAdvice.getDocument().getSvIzveschG().setVremjaPol(sdfTime.format(currDate));

        for (IMNSDocument mnsDoc: packet.getDocuments()) {

            // Each entry carries the document's original file name without its extension and every
            // signature of that document in Base64, in the order given by getSigns.
            IzOn.Document.SvIzveschG.SvPolFajl svPolFajl = objFactory.createIzOnDocumentSvIzveschGSvPolFajl();
            svPolFajl.setImjaPostFajl(MNSUtils.getFileNameWithoutExtention(mnsDoc.getOriginalFileName()));
            for (MNSSign sign : mnsDoc.getSigns()) {
                svPolFajl.getEcpPolFajl().add(CommonUtils.encodeBase64(
                                                                    new ByteArrayInputStream(sign.getContent())));
            }
            deliveryAdvice.getDocument().getSvIzveschG().getSvPolFajl().add(svPolFajl);
        }

        /*** Блок IzOn/Document/OtprDok ***/
        deliveryAdvice.getDocument().setOtprDok(objFactory.createSvUchObm());

        deliveryAdvice.getDocument().getOtprDok().setEmail(email);
        if (ExchangeUtil.isMainOrg()) {
            deliveryAdvice.getDocument().getOtprDok().setKodNo(ExchangeUtil.getSystemNameNO());
        } else {
            String orgDoc = opOrgName;
            // The whole string must be exactly four digits: "1234" becomes the authority code,
            // while "12345" or "12a4" switches to the special-operator block built from
            // ExchangeUtil values.
            if (orgDoc.matches("\\d{4}")) {
                deliveryAdvice.getDocument().getOtprDok().setKodNo(orgDoc);
            } else {
                deliveryAdvice.getDocument().getOtprDok().setSpecOperat(objFactory.createSvUchObmSpecOperat());
                deliveryAdvice.getDocument().getOtprDok().getSpecOperat().setIdenSos(ExchangeUtil.getCommunicationStatement());
                deliveryAdvice.getDocument().getOtprDok().getSpecOperat().setNaimOrg(ExchangeUtil.getCommunicationName());
            }
        }
        deliveryAdvice.getDocument().setPolDok(objFactory.createSvUchObm());
        // The receiver block reuses the confirming party's email and the same Jul object, so
        // changing one block changes both.
        deliveryAdvice.getDocument().getPolDok().setEmail(deliveryAdvice.getDocument().getPodtvDok().getEmail());
        deliveryAdvice.getDocument().getPolDok().setJul(deliveryAdvice.getDocument().getPodtvDok().getJul());


        /*** Блок IzOn ***/
        deliveryAdvice.setVersForm("5.01");
        deliveryAdvice.setVersProg("Sample Exchange Suite");
        // fileNameID becomes the notice's file identifier as passed; it is not generated here.
        deliveryAdvice.setIdFile(fileNameID);
        return deliveryAdvice;
    }
    
    /** 
     * Вставка в БД связки "Имя входящего файла" - "Идентификатор транзакции"
     * 
     * @param fileName - имя входящего файла
     * @param messageID - идентификатор транзакции
     * @throws SQLException - если не удалось выполнить запрос в БД
     */
    public static void insertFileNameReceive(String fileName, String messageID) throws SQLException {
        // Writes one name/id pair; getXMessageIDFromFileName reads it back by the same file name.
        CommonUtils.executeQueryEx(INSERT_QUERY_MNS_FILE_RECIEVE, 
                new Object[]{fileName, messageID});    
    }
    
    /** 
     * Возвращает идентификатор транзакции по наименованию исходящего файла
     * 
     * @param fileName - имя исходящего фалйа
     * @return String - идентификатор транзакции
     * @thows Exception - если не удалось выполнить запрос в БД
     */
    public static String getXMessageIDFromFileName(String fileName) throws Exception {
        // Returns null when no pair was recorded for the file name; with several rows only the
        // first is used.
        MNSRecieveFileIterator mnsRecieveFileIterator = new MNSRecieveFileIterator(fileName);        
        Session.getSession().getCurrentCoreManager().executeQuery(
                SELECT_X_MESSAGE_ID_FROM_MNS_FILE_RECIEVE, mnsRecieveFileIterator);
        return mnsRecieveFileIterator.getXMessageID();
    }

    /**
     * Binds the file name and keeps the message id from the first row only.
     */
    public static class MNSRecieveFileIterator implements IResultSetIterator {
        private String fileName;
        
        private String xMessageID;
        
        MNSRecieveFileIterator(String fileName) {
            this.fileName = fileName;
        }

        public void setArguments(PreparedStatement stmt) throws SQLException {
            stmt.setString(1, fileName);
        }

        public void processResultSet(ResultSet rs) throws Exception {
            if (rs.next()) {
                this.xMessageID = rs.getString(1);
            }
        }
        
        public String getXMessageID() {
            return xMessageID;
        }    
    }    

    /**
     * Класс хранения ФИО
     */
    public static class Fio {
        /** Имя  */
        private String name;
        
        /** Отчество */
        private String patronymic;
        
        /** Фамилия */
        private String family;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPatronymic() {
            return patronymic;
        }

        public void setPatronymic(String patronymic) {
            this.patronymic = patronymic;
        }

        public String getFamily() {
            return family;
        }

        public void setFamily(String family) {
            this.family = family;
        }
    }

    /**
     * Достаем данные из справочника для заполнения данных в формате
     * @return - объект хранения ФИО
     * @throws Exception 
     */
    public static Fio getFullFilledFio() throws Exception {
        // Organizations not flagged as UP read the responsible-executor dictionary. When both
        // family and name come back null, a modal message is shown, the dictionary fill action
        // runs, and the dictionary is read once more; the result may still be empty. UP
        // organizations read the UP dictionary by INN.
        if (!getISUP(Session.getSession().getCurrentOrg().getSystemName())) {
            Fio fio = getFIOFromOTVISPDict();
            if (fio.getFamily() == null && fio.getName() == null) {
                JOptionPane.showMessageDialog(
                        UITools.getActiveWindow(),
                        "Справочник ответственных исполнителей пуст.\n"
                        + "Необходимо заполнить справочник.\n",
                        "Информация.",
                        JOptionPane.INFORMATION_MESSAGE);
                FillDictOtvIsp dict = new FillDictOtvIsp();
                dict.execute();
                fio = getFIOFromOTVISPDict();
            }
            return fio;
        } else {
            return getFIOFromUPDict();
        }
    }
    
    /**
     * Получает данные из справочника UP
     */
    public static Fio getFIOFromUPDict() {
        // Every failure gives an Fio with all parts null rather than an exception: a missing
        // dictionary, a failed INN lookup, or an extraction error (logged).
        Fio fio = new Fio();
        List<TableCell> cells = new ArrayList<TableCell>(1);

        DictRegistry dr = DictRegistry.getInstance();
        Table dictName = dr.getTableByName(UP_DICT_NAME);
        ExtractionFactory ef = new ExtractionFactory();
        ExtractCondition ec = new ExtractCondition(cells, true);

        if (dictName == null) {
            Log.warn("Справочник " + UP_DICT_NAME + " не найден.");
            return fio;
        }

        // Поиск по ИНН текущей организации
        TableColumn column = dictName.getColumnByName(DICT_ORG_UP_SEARCH_FIELD);
        TableCell cell;
        try {
            cell = new TableCell(column, getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()));
        } catch (SQLException e) {
            Log.error("Ошибка поиска по ключевому полю в справочнике.", e);
            return fio;
        }
        cells.add(cell);
        try {
            // Only the first matching row is used; a null cell stays null instead of becoming
            // "null". The extraction is closed in finally even if reading a cell fails.
            Extraction ex = ef.extract(dictName, ec);
            try {
                ex.reload();
                if (ex.getRowCount() > 0) {
                    fio.setFamily(ex.getRowAt(0).getCell(UP_DICT_FIELD_LASTNAME).getValue() == null ? null :
                                  ex.getRowAt(0).getCell(UP_DICT_FIELD_LASTNAME).getValue().toString());
                    fio.setName(ex.getRowAt(0).getCell(UP_DICT_FIELD_NAME).getValue() == null ? null :
                                ex.getRowAt(0).getCell(UP_DICT_FIELD_NAME).getValue().toString());
                    fio.setPatronymic(ex.getRowAt(0).getCell(UP_DICT_FIELD_PATRONIMICNAME).getValue() == null ? null :
                                      ex.getRowAt(0).getCell(UP_DICT_FIELD_PATRONIMICNAME).getValue().toString());
                }
            } finally {
                ex.close();
            }
        } catch (Exception e) {
            Log.error("Ошибка при работе со справочником QREF_ORG_UP:\n", e);
        }
        return fio;
    }
    

        /**
         * Получает данные из справочника qref_otv_isp
         */
        public static Fio getFIOFromOTVISPDict() {
            // Same shape as getFIOFromUPDict, but the search key is the current organization's
            // system name, not its INN.
            Fio fio = new Fio();
            List<TableCell> cells = new ArrayList<TableCell>(1);

            DictRegistry dr = DictRegistry.getInstance();
            Table dictName = dr.getTableByName(OTV_ISP_DICT_NAME);
            ExtractionFactory ef = new ExtractionFactory();
            ExtractCondition ec = new ExtractCondition(cells, true);

            if (dictName == null) {
                Log.warn("Справочник " + OTV_ISP_DICT_NAME + " не найден.");
                return fio;
            }

            TableColumn column = dictName.getColumnByName(DICT_OTV_ISP_SEARCH_FIELD);
            TableCell cell = new TableCell(column, Session.getSession().getCurrentOrg().getSystemName());
            cells.add(cell);
            try {
                Extraction ex = ef.extract(dictName, ec);
                try {
                    ex.reload();
                    if (ex.getRowCount() > 0) {
                        fio.setFamily(ex.getRowAt(0).getCell(OTV_ISP_DICT_FIELD_LASTNAME).getValue() == null ? null :
                                      ex.getRowAt(0).getCell(OTV_ISP_DICT_FIELD_LASTNAME).getValue().toString());
                        fio.setName(ex.getRowAt(0).getCell(OTV_ISP_DICT_FIELD_NAME).getValue() == null ? null :
                                    ex.getRowAt(0).getCell(OTV_ISP_DICT_FIELD_NAME).getValue().toString());
                        fio.setPatronymic(ex.getRowAt(0).getCell(OTV_ISP_DICT_FIELD_PATRONIMICNAME).getValue() == null ? null :
                                          ex.getRowAt(0).getCell(OTV_ISP_DICT_FIELD_PATRONIMICNAME).getValue().toString());
                    }
                } finally {
                    ex.close();
                }
            } catch (Exception e) {
                Log.error("Ошибка при работе со справочником QREF_OTV_ISP:\n", e);
            }
            return fio;
        }

        /**
         * Проверяет равенство кодов по КНО1 и КНО2 для XML-файла со стандартным
         * именем (в терминах формата НБО)
         *
         * @param fileName имя файла
         * @return true, если коды КНО1 == КНО2, иначе false
         */
        public static boolean checkEqualityOfKNO1AndKNO2XmlNbo(String fileName) {
            // Compares underscore tokens 2 and 3 ignoring case; a name with fewer than four tokens
            // throws ArrayIndexOutOfBoundsException.
            int kno1Position = 2;
            int kno2Position = 3;
            String[] nboBlocks = fileName.split("_");
            return nboBlocks[kno1Position].equalsIgnoreCase(nboBlocks[kno2Position]);
        }

        /**
         * Проверяет, что атрибут ПрОтпр элемента СвОтпр равен 2.
         * 
         * @param file - файл
         * @return - true, то УП должны быть включены, иначе false.
         */
        public static boolean checkFileForUPForCustomsUnionDoc(File file) 
                        throws XMLStreamException, FileNotFoundException {
            // Only the first СвОтпр element is read, and only the exact value "2" counts.
            String prPrUpValue = MNSUtils.getAttrValueXMLByStax(file, 
                    "СвОтпр", "ПрОтпр");
            return "2".equals(prPrUpValue) ? true : false;
        }

        /**
         * Проверяет, что атрибут ПрОтпр элемента СвОтпр равен 1 и среди значений
         * атрибута ПрПодп элементов Подписант есть 3.
         * 
         * @param file - файл
         * @return - true, то УП должны быть включены, иначе false.
         */
        public static boolean checkFileForUPForCustomsUnionDocOther(File file) 
                        throws XMLStreamException, FileNotFoundException {
            String prPrUpValue = MNSUtils.getAttrValueXMLByStax(file, 
                    "СвОтпр", "ПрОтпр");
            // Reads the file twice: ПрОтпр of the first СвОтпр must be "1", and at least one
            // Подписант anywhere must carry ПрПодп "3".
            return "1".equals(prPrUpValue) && MNSUtils.getAttrValueAsListXMLByStax(file, 
                    "Подписант", "ПрПодп").contains("3") ? true : false;
        }

        /**
         * Проверяет, что атрибут ПрПодп элемента Подписант равен 2, 4 или 6.
         * 
         * @param file - файл
         * @return - true, если условие выполнено, иначе false.
         */
        public static boolean checkFileDocPresentationForUP(File file) 
                        throws XMLStreamException, FileNotFoundException {

            // Only the first Подписант element is checked, so a later signer with 2, 4 or 6 does
            // not count.
            String prPrUpValue = MNSUtils.getAttrValueXMLByStax(file, 
                    "Подписант", "ПрПодп");

            return "2".equals(prPrUpValue) || "4".equals(prPrUpValue) || "6".equals(prPrUpValue) ? true : false;
        }
        
       /**
        * Проверяет, является ли ключ последним в наборе 
        * @param key - ключ
        * @param doc - документ
        * @return true - если последний, иначе false
        * @throws Exception
        */
        public static boolean isLastSign(SignKey key, Doc doc) throws Exception {
            // The key's first level decides: "Одна подпись" gives true at once. Otherwise the key
            // counts as last only when the document is not yet signed. A key with no levels makes
            // get(0) throw.
            if (((SignKeyLevel) Session.getSession().getCurrentCoreManager().getSignManager().
                    getSignKeyLevelListByKey(key).get(0)).getLevel().getName().equalsIgnoreCase("Одна подпись")) {
                return true;
            }
            if (!doc.isSigned()) {
                return true;
            }
            return false;
        }
        
        /**
         * Заменяет вложение-квитанцию о приеме на копию, в которой ФИО
         * должностного лица взято из сертификата ключа
         * @param doc - доккумент
         * @param key - ключ
         * @throws Exception
         * @throws SQLException
         */
        public static void modifyKvON(Doc doc, SignKey key) throws Exception, SQLException {
            // получаем вложения из докуммента
            File xmlFile = null;
            String fileName = "";
            String packageId = "";
            String docId = "";
            // Every attachment whose file name starts with the receipt prefix is removed, and the
            // file, name and parameters of the last such attachment are the ones used.
            for (DocAttach da : doc.getContent().getAttachList()) {
                String attachFileName = da.getData().getTextParam(AttachParams.FileName);
                if (attachFileName.startsWith(KV_ON_FILE_NAME)) {
                    fileName = attachFileName;
                    xmlFile = CommonUtils.getAttachDataFile(da);
                    packageId = da.getData().getTextParam("PACKET_ID");
                    docId = da.getData().getTextParam("ID_FILE");
                    doc.getContent().getAttaches().removeAttach(da);
                }
            }
            com.priretec.courier.format.legacy.
                            exchange.xml.mns.jaxb.documentnp.kv502.
                                    ObjectFactory of = new com.priretec.courier.format.legacy.
                                        exchange.xml.mns.jaxb.documentnp.kv502.
                                            ObjectFactory();
            // The receipt is loaded into the JAXB model, its official name is replaced with the
            // three name parts read from the signing key's certificate, and it is written back
            // under the same file name.
            KvOn kvOn = (KvOn) XMLPersistence.load(KvOn.class, xmlFile.getAbsolutePath());
            com.priretec.courier.format.legacy.
                            exchange.xml.mns.jaxb.documentnp.kv502.
                                FIOType fioType = of.createFIOType();
            fioType.setFamilia(getFioFromSignKeyCert(key).getFamily());
            fioType.setImya(getFioFromSignKeyCert(key).getName());
            fioType.setOtchestvo(getFioFromSignKeyCert(key).getPatronymic());
            kvOn.getDocument().setFioDoljn(fioType);
            // The copy goes to a TMP folder under the working directory and is removed at JVM
            // exit; resolveFileInDir keeps a name taken from attachment data from leaving that
            // folder.
            String tmpPath = new StringBuilder(System.getProperty("user.dir")).
                    append(File.separator).append("TMP").toString();
            File newFile = resolveFileInDir(tmpPath, fileName);
            newFile.deleteOnExit();
            XMLPersistence.save(kvOn, newFile.getAbsolutePath(), MNSUtils.ATTR_CODING_FOR_INFO_FILE);
            // The packet and file ids of the removed attachment are carried over, and the document
            // is saved with the replacement.
            setAttachForToDoc(newFile, packageId, docId, KV_ON_ATTACH_TYPE, doc);
        }

        /**
         * Заменяет вложение-уведомление об отказе на копию, в которой ФИО
         * должностного лица взято из сертификата ключа
         * @param doc - доккумент
         * @param key - ключ
         * @throws Exception
         * @throws SQLException
         */
        public static void modifyUoON(Doc doc, SignKey key) throws Exception, SQLException {
            // получаем вложения из докуммента
            File xmlFile = null;
            String fileName = "";
            String packageId = "";
            String docId = "";
            // Same flow as modifyKvON, for the refusal-notice prefix and model.
            for (DocAttach da : doc.getContent().getAttachList()) {
                String attachFileName = da.getData().getTextParam(AttachParams.FileName);
                if (attachFileName.startsWith(ON_ON_FILE_NAME)) {
                    fileName = attachFileName;
                    xmlFile = CommonUtils.getAttachDataFile(da);
                    packageId = da.getData().getTextParam("PACKET_ID");
                    docId = da.getData().getTextParam("ID_FILE");
                    doc.getContent().getAttaches().removeAttach(da);
                }
            }
            com.priretec.courier.format.legacy.
                            exchange.xml.mns.jaxb.documentnp.notificationrefusal.
                                    ObjectFactory of = new com.priretec.courier.format.legacy.
                                        exchange.xml.mns.jaxb.documentnp.notificationrefusal.
                                            ObjectFactory();
            // Only the official-name block of the loaded notice changes; the rest is rewritten as
            // loaded.
            UoOn uo = (UoOn) XMLPersistence.load(UoOn.class, xmlFile.getAbsolutePath());
            com.priretec.courier.format.legacy.
                            exchange.xml.mns.jaxb.documentnp.notificationrefusal.
                                    FIOType fioType = of.createFIOType();
            fioType.setFamilia(getFioFromSignKeyCert(key).getFamily());
            fioType.setImya(getFioFromSignKeyCert(key).getName());
            fioType.setOtchestvo(getFioFromSignKeyCert(key).getPatronymic());
            uo.getDocument().setFioDoljn(fioType);
            String tmpPath = new StringBuilder(System.getProperty("user.dir")).
                    append(File.separator).append("TMP").toString();
            File newFile = resolveFileInDir(tmpPath, fileName);
            newFile.deleteOnExit();
            XMLPersistence.save(uo, newFile.getAbsolutePath(), MNSUtils.ATTR_CODING_FOR_INFO_FILE);
            // The new attachment gets the refusal-notice type and the removed attachment's packet
            // and file ids, then the document is saved.
            setAttachForToDoc(newFile, packageId, docId, UO_ON_ATTACH_TYPE, doc);
        }
        
        /**
         * Возвращает файл с указанным именем, расположенный непосредственно в каталоге
         * @param dirPath - каталог
         * @param fileName - имя файла
         * @return файл в каталоге
         * @throws IOException если имя файла указывает за пределы каталога
         */
        private static File resolveFileInDir(String dirPath, String fileName) throws IOException {
            // Both paths are made canonical before comparison, so ".." and symbolic links are
            // resolved first. "a/../b.xml" becomes dir/b.xml and is accepted, while "../b.xml" or
            // "sub/b.xml" has a different parent and is rejected with IOException.
            File dir = new File(dirPath).getCanonicalFile();
            File file = new File(dir, fileName).getCanonicalFile();
            if (!dir.equals(file.getParentFile())) {
                throw new IOException("Недопустимое имя файла: " + fileName);
            }
            return file;
        }

        /**
         * Добавляет в документ новое вложение и сохраняет документ
         * @param newFile - файл вложения
         * @param packageId
         * @param docId
         * @param doc
         * @throws Exception
         */
        public static void setAttachForToDoc(File newFile, String packageId, String docId, String docAttachType, Doc doc) throws Exception {
            // No fresh ID_FILE is generated; the caller's docId is written instead. The source
            // file is handed over (setRemoveSource), and saveDocument persists the whole document
            // with the new attachment.
            DocAttach da_new = MNSUtils.getDocAttach(docAttachType);
            da_new.setDataFile(newFile);
            da_new.setRemoveSource(true);
            da_new.getData().setTextParam(AttachParams.FileName, newFile.getName());
            da_new.getData().setTextParam("PACKET_ID", packageId);
            da_new.getData().setTextParam("ID_FILE", docId);
            doc.getContent().getAttaches().addAttach(da_new);
            DocumentFactory.getInstance().saveDocument(doc);          
        }

        /**
         * Получение ФИО из ключа
         * @param key
         * @return
         * @throws Exception
         */
        public static Fio getFioFromSignKeyCert(SignKey key) throws Exception {
            // The subject CN is split on runs of whitespace, and its first three words become
            // family, name and patronymic in that order. A CN of "A B C D" ignores D, while fewer
            // than three words throw ArrayIndexOutOfBoundsException.
            X509Certificate x509Cert = (X509Certificate) key.getCertificate();
            X509DNReader x509DNReader = new X509DNReader();   

            String fioFromCert = x509DNReader.getSubjectValues(x509Cert, new X509Type[]{X509Type.CN});
            String[] fioFromCertArray = fioFromCert.split("\\s+");
            
            Fio fio = new Fio();
            fio.setFamily(fioFromCertArray[0]);
            fio.setName(fioFromCertArray[1]);
            fio.setPatronymic(fioFromCertArray[2]);

            return fio;
        }
    }
