package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.util.MNSAttachesExtractor;
import com.priretec.util.ConfigFactory;

import java.io.File;
import java.io.OutputStream;

import ru.priretec.core.Log;

/**
 * Класс реализует формат сдачи отчетов в ИФНС для приема/передачи, используемый курьером
 */

public class MNSFileFormatPriretecReport_OldFormat extends SingleDocFileFormat
{
    /** Расширение для подписи */
    public static final String SIGN_FILE_EXTENSION  = ".sgn";

    /** тип документа UVOT */
    public static final String DOC_TYPE_UVOT = "";

    /**
     * Names starting with "UVOT" use a fixed attachment and document type, and all others use mode
     * 1 file-name pattern matching. An empty ExportInputDoc.Path turns export off.
     */
    @SuppressWarnings("static-access")
    public Doc readDoc(DocumentSource source) throws Exception {

        Object[] obj = null;
        //прочитаем настройку о экспорте
        final String exportPath =  ConfigFactory.getDefaultConfig().getProperty("ExportInputDoc.Path", "");
        //маркер включенности экспорта
        boolean exportPathPresents = !exportPath.equals("");

        // имя исходного файла для поиска в правилах
        final String zipFileName = source.getOriginalFileName();

        if (zipFileName.startsWith("UVOT")) {
            obj = MNSDocumentPropertyOldFormat.getPropertyByAttachTypeFileNameDocType(
                    "MNSУведомления об отказе в предоставлении информационной услуги",
                    zipFileName,
                    "MNS_QUERY_ANSWER");
        }
        else {
            obj = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(zipFileName, MNSDocumentPropertyOldFormat.INPUT);
        }

        if (obj != null && obj.length != 0)
        {
            // обработчик документа
            final String nameClass = (String)obj[MNSDocumentPropertyOldFormat.FILEFORMAT_CLASSNAME];

            IMNSFileFormatPriretecReport_OldFormat cls;
            // Element 17 names the handler class, created by reflection on every call. It needs a
            // public no-argument constructor and must implement
            // IMNSFileFormatPriretecReport_OldFormat.
            cls =(IMNSFileFormatPriretecReport_OldFormat) Class.forName(nameClass).newInstance();
            // чтение документа
            final Doc doc = cls.readDoc(source, obj);
            // The receipt notice is created in both branches. With export on, the directory is
            // created and checked first, so an unusable path fails before any notice is made.
            if (!exportPathPresents) {
                // Формирование уведомления об получении
                cls.createAnswerDoc(doc, obj, zipFileName);
            } else {
                //путь к папке экспорта
                File exportDir = new File(exportPath);
                //создаем, если не существует
                if (!exportDir.exists()) exportDir.mkdirs();
                //если путь не указывает на существующий и доступный на запись директорий
                if (!exportDir.isDirectory() || !exportDir.canWrite()) throw new Exception("Указанный директорий для экспорта не существует или его невозможно создать");
                // Формирование уведомления об получении с экспортом принятого документа
                cls.createAnswerDoc(doc, obj, zipFileName);
                // Export runs only after the notice has been created.
                cls.exportInputDoc(doc, exportDir);
            }

            // извлечение встроенных вложений
            MNSAttachesExtractor.extractAttachesOld(doc);

            // Embedded attachments are extracted only after the handler, the notice and the export
            // have finished.
            return doc;
        }
        else
            throw new Exception("Принят документ неизвестного типа! Имя файла: "+zipFileName);
    }


    /**
     * The handler is found by the document's type with mode 2 and "UVOT". Any failure is logged
     * and rethrown unchanged.
     */
    public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception
    {
        try {
            // поиск обработчика по бэкофисному типу документа
            Object[] obj = MNSDocumentPropertyOldFormat.getPropertyIsSignByDocChecksForFileName(doc, MNSDocumentPropertyOldFormat.OUTPUT, "UVOT");
            final String className = (String)obj[MNSDocumentPropertyOldFormat.FILEFORMAT_CLASSNAME];

            // задание обработчика по типу документа
            IMNSFileFormatPriretecReport_OldFormat cls;
            cls = (IMNSFileFormatPriretecReport_OldFormat) Class.forName(className).newInstance();
            cls.writeDoc(os, doc, correspondent);
        }
        catch (Exception ex) {
            Log.error("ошибка при создании пакета!", ex);
            throw ex;
        }

    }
}
