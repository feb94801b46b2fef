/*
 * Exports a document's attachments into the MNS.ExportInputDoc.Path folder when MNS.ExportDocAuto
 * is on. extractAttachesOld first finds documents recorded in ExtendedDocAttributes under each
 * attachment's file name and exports their attachments. It then exports the document's own
 * attachments with the _NO renaming flag set. extractAttaches checks the settings and passes each
 * attachment to saveAttach, which filters, names and path-checks it, then copies its content.
 * Errors are logged, not thrown.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;
import com.priretec.util.db.IResultSetIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.priretec.core.Log;

public class MNSAttachesExtractor
{
   boolean messageBoxShowed=false;
   
   /**
     * Экспорт вложений документа заданного типа извлекаемого из почтового пакета(только для старого формата)
     *
     * @param doc - исходный документ
     */
    public static void extractAttachesOld(final Doc doc)
    {
        // MNS_MESSAGE and MNS_TEXTENCLOSURE documents are never exported; extractAttaches makes
        // the same check.
        if(doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE")||doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE"))
        {
            return;
        }
        List<DocAttach> attaches = doc.getContent().getAttachList();
      
        for (DocAttach attach : attaches)
        {
            final String attachFileName = attach.getData().getTextParam(AttachParams.FileName);
            DBMS db = Session.getCoreManager().getDBMS();

            final String getMainDocByFileName_query = "SELECT DocID FROM ExtendedDocAttributes WHERE FileName=?";

            try
            {
                db.executeQuery(getMainDocByFileName_query, new IResultSetIterator()
                {
                    public void setArguments(PreparedStatement stmt) throws SQLException
                    {
                        // The attachment name is trimmed and passed through
                        // MNSUtils.getFileNameWithOneExt before it is matched against the FileName
                        // column.
                        stmt.setString(1, MNSUtils.getFileNameWithOneExt(attachFileName.trim()));
                    }

                    public void processResultSet(ResultSet rs) throws SQLException, Exception
                    {
                        while (rs.next())
                        {
                            // Each matching document is exported in normal mode without
                            // transaction files. A failure for one attachment is logged, and the
                            // loop moves on to the next.
                            MNSAttachesExtractor.extractAttaches(DocumentFactory.getInstance().getDocument(rs.getInt("DocID")), false, null, null);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Log.error("Ошибка экспорта вложений", e);
            }
        }

        // The document's own attachments go last, with isOldFormatNotMainDoc set so saveAttach may
        // add _NO to their names.
        extractAttaches(doc, false, null, null, true);
    }


    /**
     * Экспорт вложений документа
     *
     * @param doc - исходный документ
     * @param withTrFile - Включая фаил транзакции
     */
    public static void extractAttaches(Doc doc, boolean withTrFile, String suffix, String prefix)
    {
        extractAttaches(doc, withTrFile, suffix, prefix, false);
    }

    public static void extractAttaches(Doc doc, boolean withTrFile, String suffix, String prefix, boolean isOldFormatNotMainDoc)
    {
        if(doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE")||doc.getType().getSystemName().equalsIgnoreCase("MNS_TEXTENCLOSURE"))
           {
           return;
           }
        if(!Session.getSession().getConfig().getProperty("MNS.ExportDocAuto", false))
        {
            return;
        }
        String pathToSave = Session.getSession().getConfig().getProperty("MNS.ExportInputDoc.Path");
        // Export goes ahead when the folder is readable or can be created; otherwise only an error
        // is logged.
        if(pathToSave != null && (new File(pathToSave).canRead() || new File(pathToSave).mkdirs()))
        {
            List<DocAttach> attaches = doc.getContent().getAttachList();
            for (DocAttach attach : attaches)
            {
                // A null suffix becomes an empty string, and a null prefix becomes XML, which
                // getFileNameForTrFile uses as the extension. For example, report.xml in
                // transaction mode becomes report_000_.XML.
                saveAttach(attach, pathToSave, withTrFile, suffix == null ? "" : suffix, prefix == null ? "XML" : prefix, isOldFormatNotMainDoc);
            }
        }
        else
        {
            Log.error("Конфигурационный параметр MNS.ExportInputDoc.Path задан не верно");
        }
    }

    /**
     * Сбор имени с нумерацией
     *
     * @param path - путь к файлу
     * @param originalName - оригинальное имя файла
     * @param suffix - суффикс
     * @param prefix - префикс
     * @return - полное имя файла
     */
    protected static String getFileNameForTrFile(String path, String originalName, String suffix, String prefix)
    {
        // Strips the last extension, then tries counters 000, 001 and so on until the name is free
        // in path. For example, TR_a.xml with suffix IN and prefix XML gives TR_a_000_IN.XML, or
        // TR_a_001_IN.XML if that file exists. A null suffix drops the suffix part.
        String fname = originalName;
        int index = fname.lastIndexOf('.');
        if(index >= 0)
        {
            fname = fname.substring(0, index);
        }

        int count = 0;
        String newName = "";
        while(true)
        {
            if(suffix != null)
            {
                newName = fname + "_" + StringTools.padLeft("" + count, 3, '0') + "_" + suffix + "." + prefix;
            }
            else
            {
                newName = fname + "_" + StringTools.padLeft("" + count, 3, '0') + "." + prefix;
            }
            if(new File(path, newName).exists())
            {
                count++;
            }
            else
            {
                break;
            }
        }

        return newName;
    }

    private static void saveAttach(DocAttach attach, String pathToSave, boolean isTransactionFile, String suffix, String prefix, boolean isOldFormatNotMainDoc)
    {
        // The filters run in order. .info files and both package description names are skipped. An
        // .EML attachment switches to transaction naming with extension eml and no suffix, so
        // mail.eml becomes mail_000.eml. Names containing TR_ are skipped unless transaction files
        // were requested.
        String fileName = attach.getData().getTextParam(AttachParams.FileName);

        if(fileName.toLowerCase().endsWith(".info"))
        {
            return;
        }

        if(fileName.toUpperCase().endsWith(".EML"))
        {
           isTransactionFile = true;
           suffix = null;
           prefix = "eml";
        }

        if(fileName.equalsIgnoreCase(ExchangeUtil.PACKAGE_DESCRIPTION_FILE_NAME) || fileName.equalsIgnoreCase(ExchangeUtil.PACKAGE_DESCRIPTION_FILE_NAME_ORIGINAL))
        {
            return;
        }

        if(fileName.indexOf("TR_") != -1 && !isTransactionFile)
        {
            return;
        }

        if(pathToSave == null)
        {
            return;
        }

        try
        {
            if(attach != null)
            {
                String fname = attach.getData().getTextParam(AttachParams.FileName);
                if(isTransactionFile)
                {
                    fname = MNSAttachesExtractor.getFileNameForTrFile(pathToSave, fname, suffix, prefix);
                }
                //Меняем имена файлов
                if(isOldFormatNotMainDoc && fname.equals(MNSUtils.getFileNameWithOneExt(fname)))
                   {
                   // In old-format non-main mode, a name already reduced to one extension gets _NO
                   // before that extension, so doc.xml becomes doc_NO.xml. Names without a dot are
                   // left unchanged.
                   int index = fname.lastIndexOf('.');
                   if(index >= 0)
                     {
                    fname = fname.substring(0, index) + "_NO" + fname.substring(index);
                     }
                   }
                File selectedFile = new File(pathToSave, fname);
                // A name that resolves outside the export folder, such as ../x.xml, is logged and
                // not written.
                if(!isInsideFolder(new File(pathToSave), selectedFile))
                {
                    Log.error("Имя файла вложения указывает за пределы каталога экспорта: " + fname);
                    return;
                }
                copyFileContent(attach, selectedFile);
            }
        }
        catch(Exception ex)
        {
            Log.error("Ошибка при сохранении вложения", ex);
        }
    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so a sibling folder such
     * as exp2 does not count as inside exp.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        if(!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * When the attachment data has an external URI, that file is copied; otherwise the stored data
     * is streamed into a new file. FileNotFoundException is logged and swallowed, while other
     * errors reach the handler in saveAttach.
     */
    private static void copyFileContent(DocAttach attach, File file) throws IOException, SQLException
    {
        try
           {
           if(attach.getData().getUriExternalData() != null)
              {
              File external = new File(attach.getData().getUriExternalData());
              CFile.copyFile(external, file);
              }
           else
              {
              OutputStream os = new FileOutputStream(file);
              try
                 {
                 attach.getData().readData(os);
                 }
              finally
                 {
                 os.close();
                 }
              }
           }
        catch(FileNotFoundException ex)
           {
           Log.error("Файл вложения не перезаписан: "+ex.getLocalizedMessage(), ex);
           }
    }
   
}
