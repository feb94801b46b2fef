package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.infsoob.InfSoob;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.stdproc.check.CheckMNSXMLChecker;
import com.priretec.courier.util.exceptions.NoSchemaException;
import com.priretec.util.Dictionary;
import com.priretec.util.EDBException;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.xml.sax.SAXException;

import ru.priretec.core.Log;

/**
 * Базовая функциональность по разбору и проверке файла поручения налогового органа.
 *
 */
public class MNSTaxOrderChecker {

    // имя файла xsd-схемы документа
    public static final String INFSOOB_XSD_NAME = "ON_INFSOOB_1_893_01_05_02_01.xsd";
    // путь по отношению к рабочей директории
    public static final String XSD_PATH = "Nalog\\XML";
    // тег для сведения о плательщике
    public static final String POLUCH_JUL = "ПолучЮЛ";
    // тег для сведения об организации
    public static final String NPJUL = "НПЮЛ";
    // тег для ИНН
    public static final String INNJUL = "ИННЮЛ";
    // тег для КПП
    public static final String KPP = "КПП";
    // коды и расшифровки ошибок
    private static HashMap<String, String> errorCodesAndDescr = new HashMap<String, String>();

    private Doc taxOrderDoc;
    private OpisPacket opisPacket;
    private InfSoob infSoob = null;
    /**
     * The empty string means no signature error has been reported.
     */
    private String signError = "";
    // прочитаный файл из архива
    private static File taxOrderFile = null;
    // файл поручения данного объекта
    private File ownTaxOrderFile = null;

    private static final String DICT_NAME_UP = "org_up";
    private static final String DICT_NAME_JUR_PERSON = "JUR_PERSON";
    // поле, по ктороу производится поиск в справочнике организаций УП
    private static final String DICT_FIELD_FOR_SEARCH = "INN";

    // результирующий словарь для дальнейшей работы
    private static HashMap<Integer, InfSoob> infSoobs;

    public static final String SIGN_IS_INVALID_OR_WRONG = "0100100000";
    public static final String SYNTAX_NOT_MATCHES_FORMAT_REQUIREMNETS = "0300200000";
    public static final String FILE_XSD_SCHEME_DOES_NOT_EXISTS = "0300100002";
    public static final String SYSTEM_ID_DOES_NOT_IN_IRUC_DIRECTORY = "0100300001";
    public static final String REPRESENTATIVE_HAS_NO_AUTHORITY_TO_SIGN = "0100500003";
    public static final String WRONG_INFO_ON_POA = "0400100001";
    public static final String TIN_DOES_NOT_MATCH_REGISTRATION_DATA = "0100300004";
    public static final String FORMAT_CONTROL_IMPOSSIBLE = "0300100000";
    public static final String FILE_DOES_NOT_FIT_XSD_SCHEME = "0300300001";

    static {
        // The all-zero code has no constant. Looking up a code missing from this map returns a
        // null description.
        errorCodesAndDescr.put("0000000000", "Декларация (расчет) не содержит ошибок (противоречий)");
        errorCodesAndDescr.put(SIGN_IS_INVALID_OR_WRONG, "Отсутствие, неправильное указание ЭЦП");
        errorCodesAndDescr.put(SYNTAX_NOT_MATCHES_FORMAT_REQUIREMNETS, "Синтаксис файла  не соответствует требованиям формата");
        errorCodesAndDescr.put(SYSTEM_ID_DOES_NOT_IN_IRUC_DIRECTORY, "Отсутствие  системного имени налогоплательщика в справочнике зарегистрированных налогоплательщиков в ИРУЦ");
        errorCodesAndDescr.put(REPRESENTATIVE_HAS_NO_AUTHORITY_TO_SIGN, "Представитель не имеет полномочий подписи и представления налоговой отчетности");
        errorCodesAndDescr.put(WRONG_INFO_ON_POA, "Не найден плательщик по ИНН\\КПП, представленным в файле");
        errorCodesAndDescr.put(TIN_DOES_NOT_MATCH_REGISTRATION_DATA, "ИНН не соответствует данным регистрации");
        errorCodesAndDescr.put(FORMAT_CONTROL_IMPOSSIBLE, "Форматный  контроль невозможен");
        errorCodesAndDescr.put(FILE_DOES_NOT_FIT_XSD_SCHEME, "Файл не соответствует xsd-схеме");
        errorCodesAndDescr.put(FILE_XSD_SCHEME_DOES_NOT_EXISTS, "Файл xsd-схемы не найден");

        // The parsed documents are shared by all instances and keyed by document DBID. A later
        // parse of the same DBID replaces the earlier entry.
        infSoobs = new HashMap<Integer, InfSoob>();
    }

    /**
     * Возвращает КПП организации из раздела {@code "ПолучЮЛ"}, если документ уже разобран;
     * в противном случае возвращает значение, разобранное вручную.<br>
     * Нельзя использовать, если до этого не был создан объект MNSTaxOrderChecker.
     *
     * @param docId - ид. докмента
     * @return
     * @throws XMLStreamException
     * @throws FileNotFoundException
     */
    public static String getKppSvPoluch(Integer docId) throws XMLStreamException, FileNotFoundException {
        // The fallback ignores docId and parses whichever file the last constructed checker
        // stored. Without a prior constructor call taxOrderFile is null, and new FileInputStream
        // then throws NullPointerException.
        if (infSoobs.get(docId) != null) {
            // The document is already parsed, so the value comes from the cached object, not from
            // the file.
            return infSoobs.get(docId).getDocument().getSvPoluch().getPoluchJul().getKpp();
        }
        // в противном случае разбираем вручную
        return getTagValuebySTAXParser(POLUCH_JUL, KPP);
    }

    /**
     * Возвращает ИНН организации из раздела {@code "ПолучЮЛ"}.
     * @see #getKppSvPoluch(Integer)
     *
     * @param docId - ид. док
     * @return
     * @throws XMLStreamException
     * @throws FileNotFoundException
     */
    public static String getINNSvPoluch(Integer docId) throws XMLStreamException, FileNotFoundException {
        if (infSoobs.get(docId) != null) {
            return infSoobs.get(docId).getDocument().getSvPoluch().getPoluchJul().getInnJul();
        }
        // в противном случае разбираем вручную
        return getTagValuebySTAXParser(POLUCH_JUL, INNJUL);
    }

    /**
     * Возвращает КПП организации из раздела {@code "НПЮЛ"}.
     * @see #getKppSvPoluch(Integer)
     *
     * @param docId - ид. док
     * @return
     * @throws XMLStreamException
     * @throws FileNotFoundException
     */
    public static String getKppSvNP(Integer docId) throws XMLStreamException, FileNotFoundException {
        if (infSoobs.get(docId) != null) {
            return infSoobs.get(docId).getDocument().getSvNP().getNpJul().getKpp();
        }
        // в противном случае разбираем вручную
        return getTagValuebySTAXParser(NPJUL, KPP);
    }

    /**
     * Возвращает ИНН организации из раздела {@code "НПЮЛ"}.
     * @see #getKppSvPoluch(Integer)
     *
     * @param docId - ид. док
     * @return
     * @throws XMLStreamException
     * @throws FileNotFoundException
     */
    public static String getINNSvNP(Integer docId) throws XMLStreamException, FileNotFoundException {
        // документ уже разобран
        if (infSoobs.get(docId) != null) {
            return infSoobs.get(docId).getDocument().getSvNP().getNpJul().getInnJul();
        }
        // в противном случае разбираем вручную
        return getTagValuebySTAXParser(NPJUL, INNJUL);
    }

    public MNSTaxOrderChecker(Doc doc, OpisPacket packet) {
        this.taxOrderDoc = doc;
        this.opisPacket = packet;

        // получаем файл поручения
        try {
            // taxOrderFile is static, so every new checker replaces the file that the static
            // getters and getTagValuebySTAXParser read, for all instances. If getTaxOrderFile
            // throws, the previous value stays; if it returns null, the field becomes null.
            ownTaxOrderFile = getTaxOrderFile();
            taxOrderFile = ownTaxOrderFile;
        } catch (IOException ex) {
            Log.error("Не возможно получить файл для разбора", ex);
        } catch (SQLException ex) {
            Log.error("Не возможно получить имя файла из списка вложений ", ex);
        }

        if (ownTaxOrderFile != null) {
            try {
                // разбираем файл вложения
                infSoob = (InfSoob) XMLPersistence.load(InfSoob.class, ownTaxOrderFile.getAbsolutePath());
                // The parsed document is cached under the DBID only when unmarshalling succeeds.
                infSoobs.put(doc.getDBID(), infSoob);
            } catch (Exception ex) {
                Log.error("Не возможно получить файл для разбора", ex);
            }
        }
    }

    /**
     * Проводит проверки по очереди.
     * Возвращает ошибку для первой проверке, которая не пройдена, иначе возвращает пустой {@link MNSTaxOrderErrorHolder}.
     *
     * @return {@link MNSTaxOrderErrorHolder}, containing data on errors found
     */
    public MNSTaxOrderErrorHolder checkAll() {
        MNSTaxOrderErrorHolder errorHolder = new MNSTaxOrderErrorHolder();

        // The constructor only logs its failures, so a missing attachment or a failed unmarshal
        // ends up here as FORMAT_CONTROL_IMPOSSIBLE.
        if (ownTaxOrderFile == null || infSoob == null) {
            errorHolder.setErrorCode(FORMAT_CONTROL_IMPOSSIBLE);
            errorHolder.setErrorDescription(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE));
            return errorHolder;
        }

        // проверяем ЭЦП
        errorHolder = checkSign();
        if (!errorHolder.isCheckPassed()) {
            return errorHolder;
        }

        // проверяем "настоящие" ЭЦП
        try {
            errorHolder = checkRealSign();
        } catch (EDBException ex) {
            Log.error("Ошибка при получении списка подписей для налоговой инспекции", ex);
            // A signature-list lookup error is reported to the caller as an invalid signature, not
            // as a system error.
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(SIGN_IS_INVALID_OR_WRONG), SIGN_IS_INVALID_OR_WRONG);
        }
        if (!errorHolder.isCheckPassed()) {
            return errorHolder;
        }

        // проверяем формат
        errorHolder = checkFormat();
        if (!errorHolder.isCheckPassed()) {
            return errorHolder;
        }

        // проверка по реквезитам
        try {
            errorHolder = checkPacketDetails();
        } catch (Exception ex) {
            Log.error("Не возможно получить файл для разбора", ex);
            // Any exception from the details check, including a NullPointerException from a
            // missing section, is reported as a syntax error.
            errorHolder.setErrorCode(SYNTAX_NOT_MATCHES_FORMAT_REQUIREMNETS);
            errorHolder.setErrorDescription(errorCodesAndDescr.get(SYNTAX_NOT_MATCHES_FORMAT_REQUIREMNETS));
            return errorHolder;
        }

        return errorHolder;
    }

    /**
     * Проверка ЭЦП документа.
     *
     * @returns {@link MNSTaxOrderErrorHolder}.
     */
    public MNSTaxOrderErrorHolder checkSign() {
        DocSignCheckTask check = new DocSignCheckTask();
        // чтобы поймать ошибки в методе проверки подписи, добавим слушатель, выполняющий простейшую обработку
        check.addProcessListener(new IProcessListener() {

            @Override
            public void registerTaskError(String message, Exception ex) {
                // signError is never cleared in this class. Once a listener call sets it, every
                // later checkSign on this instance reports a sign failure.
                signError = message;
                Log.error(message, ex);
            }

            @Override
            public void registerTaskError(ProcessResult result) {
                // A ProcessResult failure is reduced to its resume text, so it also sets
                // signError.
                registerTaskError(result.getResume(), new Exception(result.getFailCause()));
            }
        });
        // The order document itself is always checked. It is checked together with linked
        // documents of the three types below, whose system names are matched case-insensitively.
        List<Doc> docList = new ArrayList<>();
        docList.add(taxOrderDoc);

        
        try {
            // нужно проверить все линки (МНС_DOC, МНС_DOCENCLOUSER, МНС_DOCCONFIRMATION)
            for (Link link : taxOrderDoc.getContent().getLinkList()) {
                if (link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DOC") 
                        || link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DOCENCLOSURE")
                        || link.getLinkDoc().getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION")) {
                    docList.add(link.getLinkDoc());
                }
            }
        } catch (Exception ex) {
            // An error while reading links counts as a signature failure, and checkDocList is then
            // not called.
            Log.error("Ошибка при проверке подписи.", ex);
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(SIGN_IS_INVALID_OR_WRONG), SIGN_IS_INVALID_OR_WRONG);
        }

        check.checkDocList(new SessionKeyManager(), docList);

        // слушатель сообщил об ошибке проверки подписи
        if (signError == null || signError.isEmpty()) {
        } else {
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(SIGN_IS_INVALID_OR_WRONG), SIGN_IS_INVALID_OR_WRONG);
        }

        return new MNSTaxOrderErrorHolder();
    }

    /**
     * Проверка формата файла.
     *
     * @return {@link MNSTaxOrderErrorHolder}.
     */
    public MNSTaxOrderErrorHolder checkFormat() {
        // The schema path is relative to the working directory and built with a backslash
        // separator, for example Nalog\XML\ON_INFSOOB_1_893_01_05_02_01.xsd.
        SimpleXMLValidator xmlValidator = new SimpleXMLValidator(ownTaxOrderFile, new StringBuffer(XSD_PATH).append("\\").append(INFSOOB_XSD_NAME).toString());
        try {
            // false means the file does not fit the schema. I/O and SAX errors mean control is
            // impossible, and a missing schema has its own code.
            if (!xmlValidator.validateXml()) {
                return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_DOES_NOT_FIT_XSD_SCHEME), FILE_DOES_NOT_FIT_XSD_SCHEME);
            }
        } catch (IOException ex) {
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
        } catch (SAXException ex) {
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
        } catch (NoSchemaException ex) {
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_XSD_SCHEME_DOES_NOT_EXISTS), FILE_XSD_SCHEME_DOES_NOT_EXISTS);
        }
        return new MNSTaxOrderErrorHolder();
    }

    /**
     * Проверка формата файла со использованием класса CheckMNSXMLChecker.
     *
     * @return {@link MNSTaxOrderErrorHolder}.
     */
    public MNSTaxOrderErrorHolder checkByMNSXMLChecker() {
        CheckMNSXMLChecker mnsXMLChecker = new CheckMNSXMLChecker();
        try {
            // Any ECheckFailed is logged at info level and reported as a schema mismatch.
            mnsXMLChecker.checkDoc(taxOrderDoc.getContent());
        } catch (ECheckFailed ex) {
            Log.info("Ошибка при проверке форматным контролем MNSXMLChecker:\n" + ex.getMessage());
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_DOES_NOT_FIT_XSD_SCHEME), FILE_DOES_NOT_FIT_XSD_SCHEME);
        }

        return new MNSTaxOrderErrorHolder();
    }

    /**
     * Проверка данных сведений об организации.
     *
     * @return {@link MNSTaxOrderErrorHolder}.
     */
    public MNSTaxOrderErrorHolder checkPacketDetails() throws Exception {
        // ИНН из "СвПолуч"
        String innSvPoluch = infSoob.getDocument().getSvPoluch().getPoluchJul().getInnJul() == null ? "" : infSoob.getDocument().getSvPoluch().getPoluchJul().getInnJul();
        // ИНН из "СвНП"
        String innSvNP = infSoob.getDocument().getSvNP().getNpJul().getInnJul() == null ? "" : infSoob.getDocument().getSvNP().getNpJul().getInnJul();

        String up = infSoob.getDocument().getSvPoluch().getPrizPoluchUP() == null ? "" : infSoob.getDocument().getSvPoluch().getPrizPoluchUP();

        String abonentID = opisPacket.getRecipient().getSubjectID();

        String localOrgInn = MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName());

        // идентификатор получателя из описи должен содержать ИНН текущей организации
        if (abonentID.toLowerCase().indexOf(localOrgInn.toLowerCase()) == -1) {
            return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(TIN_DOES_NOT_MATCH_REGISTRATION_DATA), TIN_DOES_NOT_MATCH_REGISTRATION_DATA);
        }

        //Если у получателя есть признак уполномоченного представителя
        if (up.equals("2")) {
            //Если текущая организация не УП
            if (!MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) {
                return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(REPRESENTATIVE_HAS_NO_AUTHORITY_TO_SIGN), REPRESENTATIVE_HAS_NO_AUTHORITY_TO_SIGN);
            }
            // проверяем на наличие данных налогоплательщика в УП
            //Если ИНН не найден в УП...
            if (!findInnInPOA(innSvPoluch)) {
                return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(REPRESENTATIVE_HAS_NO_AUTHORITY_TO_SIGN), REPRESENTATIVE_HAS_NO_AUTHORITY_TO_SIGN);
            }

            //Если ИНН не найден в ИРУЦ...
            if (!findInnInJurPerson(innSvNP)) {
                return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(WRONG_INFO_ON_POA), WRONG_INFO_ON_POA);
            }
        } else {
            // если ИНН получателя или ИНН налогоплательщика не равны ИНН текущей организации
            if (!innSvPoluch.equalsIgnoreCase(localOrgInn)
                    || !innSvNP.equalsIgnoreCase(localOrgInn)) {
                return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(TIN_DOES_NOT_MATCH_REGISTRATION_DATA), TIN_DOES_NOT_MATCH_REGISTRATION_DATA);
            }
        }

        // все поля верные
        return new MNSTaxOrderErrorHolder();
    }

    public File getTaxOrderFile() throws IOException, SQLException {
        //Получить список вложений
        for (DocAttach da : taxOrderDoc.getContent().getAttachList()) {
            // The file-name prefix is matched case-insensitively. Only the first matching
            // attachment is exported, and null means there is none.
            if (da.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("ON_INFSOOB")) {
                return da.getData().exportToFile();
            }
        }
        return null;
    }

    /**
     * Поиск в УП.
     *
     * @param innForSearch - парметр, по которому происходит поиск
     * @return true - если параметр найден и false если не найден
     * @throws Exception
     */
    public boolean findInnInPOA(String innForSearch) throws Exception {
        return findInnInDict(innForSearch, DICT_NAME_UP, DICT_FIELD_FOR_SEARCH);
    }

    /**
     * Поиск в справочнике юридических лиц РУЦ.
     *
     * @param innForSearch - парметр, по которому происходит поиск
     * @return true - если параметр найден и false если не найден
     * @throws Exception
     */
    public boolean findInnInJurPerson(String innForSearch) throws Exception {
        return findInnInDict(innForSearch, DICT_NAME_JUR_PERSON, DICT_FIELD_FOR_SEARCH);
    }

    /**
     *
     * @param innForSearch        - значение, по которому происходит поиск
     * @param dictName            - справочник, в котором производится поиск
     * @param dictFieldForSearch- поле, по ктороу производится поиск
     * @return
     */
    public boolean findInnInDict(String innForSearch, String dictName, String dictFieldForSearch) throws Exception {
        Dictionary dict = new Dictionary();
        dict.setDictionary(dictName);
        dict.setField(dictFieldForSearch);
        Map<String, String> searchParams = new HashMap<String, String>(1);
        // The dictionary is searched by one parameter, the searched field equal to the given
        // value.
        searchParams.put(dictFieldForSearch, innForSearch);
        dict.setParameters(searchParams);
        // An empty lookup result counts as not found. Any non-empty value counts as found.
        if (dict.getValue().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public InfSoob getInfSoob() {
        return infSoob;
    }

    /**
     * Проверка ЭЦП "настоящих" - в списке ЭЦП от ИФНС
     *
     *
     * @return {@link MNSTaxOrderErrorHolder}.
     */
    public MNSTaxOrderErrorHolder checkRealSign() throws EDBException {
        boolean hasRegisteredTaxSign = false;
        //Список организаций ИФНС
        List<ExternalOrg> taxOrgList = new ArrayList<ExternalOrg>(1);
        //Ищем в списке организаций и откладываем те, у которых системное имя из 4ех цифр
        for (ExternalOrg eOrg
                : Session.getSession().getCurrentCoreManager().getOrgManager().getExternalOrgList()) {
            // matches requires the whole name to fit, so "1234" is kept and "12345" or "A123" are
            // skipped.
            if (eOrg.getSystemName().matches("\\d{4}")) {
                taxOrgList.add(eOrg);
            }
        }

        // If there are no four-digit orgs, or none of their keys match, the result is an
        // invalid-signature error.
        if (!taxOrgList.isEmpty()) {
            for (ExternalOrg taxOrg : taxOrgList) {
                List<SignKey> taxSignKeyList = Session.getSession().getCurrentCoreManager().getSignManager().getSignKeyListByExternalOrg(taxOrg);
                for (SignKey key : taxSignKeyList) {
                    // по открытым ключам проверяем "настоящие" подписи из ИФНС по списку ключей организаций ИФНС
                    for (ISignInfo signInfo : taxOrderDoc.getContent().getSigns()) {
                        // A single signature whose public key reference equals any tax-office key,
                        // ignoring case, is enough.
                        if (signInfo.getSignKey().getPublicKeyRef().equalsIgnoreCase(key.getPublicKeyRef())) {
                            hasRegisteredTaxSign = true;
                        }
                    }

                }
            }
        }

        return hasRegisteredTaxSign ? new MNSTaxOrderErrorHolder() : new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(SIGN_IS_INVALID_OR_WRONG), SIGN_IS_INVALID_OR_WRONG);
    }

    /**
     * Получение значения атрибута первого найденного тэга через STAX парсер.
     *
     * @param tagName
     * @param targetTagName
     * @return
     * @throws XMLStreamException
     * @throws FileNotFoundException
     */
    public static String getTagValuebySTAXParser(String tagName, String targetTagName) throws XMLStreamException, FileNotFoundException {
        String result = null;
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Disabling external entities stops the parser from fetching resources referenced by the
        // file.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        FileInputStream inputStream = new FileInputStream(taxOrderFile);
        XMLStreamReader xmlStreamReader = null;
        XMLEventReader eventReader = null;

        try {
            xmlStreamReader = factory.createXMLStreamReader(inputStream);
            eventReader = factory.createXMLEventReader(xmlStreamReader);
            // The label lets both the attribute loop and the event loop end at once.
            go:
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    // Only the first element with this local name, ignoring case, is examined.
                    if (tagName.equalsIgnoreCase(start.getName().getLocalPart())) {
                        for (Iterator it = start.getAttributes(); it.hasNext();) {
                            Attribute attr = (Attribute) it.next();
                            if (targetTagName.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                // The value is trimmed, so " 7700 " comes back as "7700".
                                result = attr.getValue().trim();
                                break go;
                            }
                        }
                        // разбираем только первый найденный тэг
                        break go;
                    }
                }
            }
        } finally {
            try {
                if (eventReader != null) {
                    eventReader.close();
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.error("Не возможно закрыть файл", ex);
                }
            }
        }

        xmlStreamReader.close();

        return result;
    }
}
