/*
 * Reads an incoming zip package of an update report into a Doc whose type is taken from the
 * DOCTYPE element of the property array. Each zip entry is sorted by name: signature-related
 * entries add data to the shared SignBlock, and every other entry becomes an attachment. After an
 * attachment with at most two name parts is added, the attachments are scanned until
 * ProcessUpgradeMNS returns the update number, date and info. Once the stream is closed, these
 * values go into the fields ND, DD and InfoUpgrade. writeDoc always throws, and the answer and
 * export hooks do nothing.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

public class MNSFileFormatPriretecReportUpgrade_OldFormat extends MNSFileFormatPriretecReportDefault_OldFormat
{
    /** Имя файла информации об обновлении */
    public static final String UPDATE_FILE_NAME = "update.inf";

    /** Список файлов вложения */
    public static final String FILE_LST_FILE_NAME = "file.lst";
    /** Расширение для сертификата */
    protected static final String CERT_FILE_EXTENTION = ".cer";

    /** Поле "Номер обновления"    */
    protected static final String ATTR_FIELD_NUMBER   = "ND";
    /** Поле "Дата обновления"     */
    protected static final String ATTR_FIELD_DATE     = "DD";
    /** Поле "Информация об обновлении"*/
    protected static final String ATTR_FIELD_INFO     = "InfoUpgrade";


    public Doc readDoc(DocumentSource source, Object[] obj) throws Exception {

        final Org irc = source.getFileCreator();
        // The stream is opened before the try, so the outer finally closes it even when the type
        // check below throws.
        final ZipInRus zipInRus = new ZipInRus(source.getStream());

        // получение параметров обмена
        final ExchangeAgreement exchangeAgr = irc.getExchangeAgreement();
        // задание формата подписи
        final SignBlock legacySigns = new SignBlock(exchangeAgr.getSignAlgorithm(), exchangeAgr.getSignFormat());

        ZipEntryRus zer;
        Doc doc = null;
        Object[] objectUpgrade = null;

        try {

            // проверка на нулевой тип документа
            if (obj == null || obj.length == 0)
                throw new Exception("Принят документ неизвестного типа !");

            // получение строки с типом документа
            final String docType = (String)obj[MNSDocumentPropertyOldFormat.DOCTYPE];

            // создание документа
            doc = MNSUtils.createDoc(docType, irc, true);
            doc.setName(doc.getType().getName());

            // установить формат подписи
            doc.getContent().getSigns().setLegacySigns(legacySigns);

            while ((zer = zipInRus.getNextEntry()) != null) {

                final String name = zer.getName();
                final String lowerCaseName = name.toLowerCase();
                String docAttachType = MNSDocumentPropertyOldFormat.getAttachTypeByFileName(name, MNSDocumentPropertyOldFormat.INPUT);

                // если не удалось определить тип по имени, пытаемся определить как основной документ
                if (docAttachType == null || docAttachType.length() == 0) {
                    docAttachType = MNSDocumentPropertyOldFormat.getAttachTypeByFileName(name, MNSDocumentPropertyOldFormat.IN_OUT);
                    if (docAttachType == null || docAttachType.length() == 0) {
                        docAttachType = "MNS";
                    }
                }

                try {
                    // Файлы подписи, описания, информации и сертификатов обрабатываются отдельно,
                    // остальные считаются вложениями пакета.

                    final StringTokenizer st = new StringTokenizer(lowerCaseName, ".");

                    // sgn, desc, info и cer-файлы
                    if (lowerCaseName.indexOf(".sgn") != -1 ||
                        lowerCaseName.lastIndexOf(".desc")  != -1 ||
                        lowerCaseName.lastIndexOf(".info")  != -1 ||
                        lowerCaseName.lastIndexOf(CERT_FILE_EXTENTION)  != -1) {

                        // Only names with exactly three dot-separated parts give signature data. A
                        // two-part name such as "report.sgn" is skipped and is neither signed nor
                        // attached.
                        if (st.countTokens() == 3) {
                            // имя из трёх частей - данные подписи
                            createSignBlockData(legacySigns, zipInRus);
                        }
                    }
                    else { // вложение пакета
                        setFields(doc, name);
                        createAttach(doc, zipInRus, name, docAttachType);

                        // для имени из одной или двух частей извлекаем данные обновления, если они ещё не получены
                        if (st.countTokens() <= 2 && objectUpgrade == null) {
                            objectUpgrade = getObjects(doc);
                        }
                    }
                }
                finally {
                    // закрытие файла вложения
                    zipInRus.closeEntry();
                }
            }
        }
        finally {
            //закрытие потока
            zipInRus.close();
        }

        // If no attachment without an extension was ever found, the update fields are left
        // untouched.
        if (objectUpgrade != null) {
            setFieldsUpgrade(doc, objectUpgrade);
        }

        return doc;
    }


    private Object [] getObjects (Doc doc) throws Exception 	{

        Object[] objectUpgrade = null;

        for (DocAttach docAttach : doc.getContent().getAttaches()) {
            // The scan stops at the first attachment whose file name has no dot, so later
            // candidates are ignored.
            final String fileName = docAttach.getData().getTextParam(AttachParams.FileName);

            // номер и дата обновления берутся из первого вложения без расширения
            if (fileName.indexOf('.') < 0) {
                objectUpgrade = ProcessUpgradeMNS.getNumberAndDateUpgrade(docAttach);

                break;
            }
        }

        return objectUpgrade;
    }


    public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception
    {
        throw new Exception("Обмен типа документа (" + doc.getType().getName() + " не предусмотрен !");
    }


    private void setFieldsUpgrade(Doc doc, Object [] objectUpgrade) throws ESaveFailure {

        // The date is written in day.month.year form with zero padding. The number is taken
        // through toString.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        if (doc.getContent().getFields().have(ATTR_FIELD_NUMBER)) {
            doc.getContent().getField(ATTR_FIELD_NUMBER).setValue(objectUpgrade[ProcessUpgradeMNS.NUMBER_UPGRADE].toString());
        }
        if (doc.getContent().getFields().have(ATTR_FIELD_DATE)) {
            doc.getContent().getField(ATTR_FIELD_DATE).setValue(sdf.format((Date)objectUpgrade[ProcessUpgradeMNS.DATE_UPGRADE]));
        }
        // Info is optional and written only when present. Number and date are written whenever
        // their fields exist.
        if (doc.getContent().getFields().have(ATTR_FIELD_INFO) && objectUpgrade[ProcessUpgradeMNS.INFO_UPGRADE] != null) {
            doc.getContent().getField(ATTR_FIELD_INFO).setValue((String)objectUpgrade[ProcessUpgradeMNS.INFO_UPGRADE]);
        }
    }


    /**
     * Does nothing, so no receipt notice is produced for update packages.
     */
    public void createAnswerDoc(Doc doc, Object[] prop, String originalFileName) throws Exception {
    }


        public void exportInputDoc(Doc doc, File exportDir) {
        }
}
