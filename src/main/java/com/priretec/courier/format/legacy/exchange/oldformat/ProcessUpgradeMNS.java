/*
 * Handles an incoming document that carries a program update. Exactly two attachments are
 * expected: a descriptor whose file name has no dot, and an archive whose name has one. processDoc
 * reads the number and date from the descriptor and shows them in a dialog. It then checks the
 * MNSUpgrade table, unpacks the archive into a folder named from the date and number, and finally
 * inserts a row. Failures are raised as Exception carrying the formatted support message.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Обработка приходящего обновления МНС
 * 
 * Документ должен содержать два вложения. 
 * Одно - файл с обновлениями (zip)
 * Другое - файл-описатель обновления (текстовый, без расширения)
 */
public class ProcessUpgradeMNS extends AbstractProcessProc {
    
    /** Ошибка принятия обновления */
    protected static final String ATTR_ERROR_MESSAGE = 
        "Принято обновление неправильного формата!\n" +
        " Обратитесь в службу поддержки! Описание ошибки:\n {0}";
    
    /** Формат даты для создания папки с обновлением */
    private static final String UPGRADE_DIR_DATE_FORMAT = "dd-MM-yyyy";
        
    /** # обновления */
    protected static final String ATTR_KEY_NUMBER_UPGRADE = "NumberUpgrade"; //$NON-NLS-1$
    /** Дата обновления */
    protected static final String ATTR_KEY_DATE_UPGRADE = "DateUpgrade"; //$NON-NLS-1$
    /** Информация об обновлении */
    protected static final String ATTR_KEY_INFO_UPGRADE = "InfoUpgrade"; //$NON-NLS-1$
    
    /** Индекс номера обновления */
    public static final int NUMBER_UPGRADE = 0;
    /** Индекс даты обновления */
    public static final int DATE_UPGRADE = 1;
    /** Информация об обновлении */
    public static final int INFO_UPGRADE = 2;
    
    /** Схема папки с обновлением МНС */
    private static final String ATTR_UPGRADE_DIR_PATTERN = "{1,date,"+ UPGRADE_DIR_DATE_FORMAT+"}.{0,number,000}";
    
    /**
     * Конструктор
     */
    public ProcessUpgradeMNS() {
        // The string passed to the superclass is the display name of this processing step.
        super("Обработка обновлений МНС"); //$NON-NLS-1$
    }
    
    /**
     * Возвращает сообщение об ошибке
     * @return String - сообщение об ошибке
     */
    private static String getErrorMessage(String value) {
        // The value is substituted as argument {0} of the template, so its text is inserted
        // literally and not parsed as a pattern.
        return MessageFormat.format(
                ATTR_ERROR_MESSAGE, 
                new Object[]{value});
    }

    /**
     * Выбрасывает исключение с сообщением об ошибке
     */
    private static void errorMessage(String value) throws Exception {
        // Always throws, and callers rely on this: code after a call runs only when the checked
        // condition did not hold.
        throw new Exception(getErrorMessage(value));
    }
    
    /**
     * Обработка документа
     */
    public void processDoc(Doc doc) throws Exception {
        // контент документа
        DocAttachContent docAttachContent = doc.getContent().getAttaches();
        
        // A wrong attachment count is only logged, and the document is skipped without an
        // exception.
        if (docAttachContent.size()!=2) {
            Log.error("У обновления кол-во вложений не равно 2");
            return;
        }

        DocAttach upgradeDocAttach = null;
        DocAttach infoDocAttach = null;
        
        for (DocAttach docAttach : docAttachContent) {
            // The lower-cased name is used only for the dot test below; the two name checks ignore
            // case anyway.
            String fileName = docAttach.getData()
                .getTextParam(AttachParams.FileName).toLowerCase();
            
            // If either name appears, processing stops at once with a log entry and nothing is
            // unpacked or recorded.
            if(fileName.equalsIgnoreCase("file.lst") 
                    || fileName.equalsIgnoreCase("update.inf")){
                Log.error("Обновление не предназначено для ГКК");
                return;
            }

            
            // For example "upd15" becomes the descriptor and "upd15.zip" the archive; if both
            // names have a dot, the later one wins and the descriptor stays null.
            if (fileName.indexOf(".")==-1) {
                // файл без расширения - это информация об обновлении
                infoDocAttach = docAttach;
            } else {
                // файл с расширением - это файл с обновлением
                upgradeDocAttach = docAttach;
            }
        }
        
        // обнаружено отсутствие файла-описателя обновления или файла с самим обновлением
        if (upgradeDocAttach==null||infoDocAttach==null) {
            // Throws, so neither attachment is null below this point.
            errorMessage("Не определен тип вложения с обновлением");
        }
        
        // Elements are an Integer number, a Date and the info text or null, indexed by
        // NUMBER_UPGRADE, DATE_UPGRADE and INFO_UPGRADE.
        Object[] objectUpgrade = getNumberAndDateUpgrade(infoDocAttach);
        // The modal dialog blocks the processing thread until the user closes it.
        JOptionPane.showMessageDialog(
                null,
                "Пришло обновление программы №"
                        +objectUpgrade[NUMBER_UPGRADE].toString()
                        +", дата "
                        +MessageFormat.format("{0,date,yyyyMMdd}", (Date)objectUpgrade[DATE_UPGRADE]));
        
        // The sequence check runs before anything is written to disk, and the row is inserted
        // last, so a failed unpack leaves no record and the same number can be accepted again.
        existUpgrade(objectUpgrade);
        createUpgrade(upgradeDocAttach, objectUpgrade);
        addInfoUpgrade(objectUpgrade);
    }

    /**
     * Обновляем таблицу, в которой написаны уже проведенные обновления ГИНС-МНС
     */
    private void addInfoUpgrade(Object[] objectUpgrade) throws SQLException {
        // ExecuteDate records the day the update was applied, next to the number and date taken
        // from the descriptor.
        DBMS db = DBMS.getSystemDBMS();

        PreparedStatement stmt = db.prepareStatement(
                "INSERT INTO MNSUpgrade (NumberUpgrade, DateUpgrade, ExecuteDate) VALUES(?,?,?)");
        try{
            // номер
            stmt.setInt(1, ((Integer)objectUpgrade[NUMBER_UPGRADE]).intValue());
            
            // Дата обновления
            stmt.setDate(2, new java.sql.Date(((Date)objectUpgrade[DATE_UPGRADE]).getTime()));

            // java.sql.Date built from the current millis stores today's date.
            stmt.setDate(3, new java.sql.Date(new Date().getTime()));

            stmt.execute();
        }finally{
            stmt.close();            
        }
    }

    /**
     * Проверка, что номер обновления следует за последним принятым
     * обновлением с той же датой
     * @param objectUpgrade - [nUpgrade, dateUpgrade]
     * @throws Exception - если номер обновления не следует за последним
     */
    private void existUpgrade(Object[] objectUpgrade) throws Exception{
        // Numbers are counted separately for each update date.
        DBMS db = DBMS.getSystemDBMS();
        PreparedStatement stmt = db.prepareStatement(
                "SELECT MAX(NumberUpgrade) FROM MNSUpgrade WHERE DateUpgrade=?");
        try{
            stmt.setDate(1, new java.sql.Date(((Date)objectUpgrade[DATE_UPGRADE]).getTime()));

            // MAX always yields one row; when no update exists for that date the value is SQL
            // NULL, which getInt returns as 0, so the first accepted number for a date is 1.
            ResultSet rs = stmt.executeQuery();
            try{
                if(rs.next()){
                    int lastNumberUpgrade = rs.getInt(1);
                    int nUpgrade = ((Integer)objectUpgrade[NUMBER_UPGRADE]).intValue();
                    
                    // For example, with 3 stored for the date only 4 passes; a repeat 3 or a gap
                    // to 5 throws.
                    if(lastNumberUpgrade+1!=nUpgrade){
                        errorMessage(
                                "Номер пришедшего обновления не верен! Последнее обновление было с номером " 
                                +lastNumberUpgrade
                                );
                    }
                }
            }finally{
                // The result set and statement are closed even when errorMessage throws inside.
                rs.close();
            }
        }finally{
            stmt.close();            
        }
    }
    
    /**
     * Создание папки с обновлениями ГИНС-МНС
     */
    private void createUpgrade(DocAttach upgradeDocAttach,
            Object[] objectUpgrade) throws Exception {
        // наименование папки 
        String upgradeDirName = 
            MessageFormat.format(ATTR_UPGRADE_DIR_PATTERN, objectUpgrade);
        
        // имя папки, куда будут положены обновления
        String upgradeDir = ConfigFactory.getDefaultConfig()
            .getProperty("Upgrade.dir", "Upgrade");
            
        // создаем папку с именем, соответствующим обновлению
        File upgradeDirPath = new File(upgradeDir, upgradeDirName);
        // The folder name comes from the pattern: element 1 as a dd-MM-yyyy date and element 0
        // padded to three digits, so number 7 gives a name ending in ".007". The base folder is
        // the Upgrade.dir setting, defaulting to the relative path "Upgrade".
        upgradeDirPath.mkdirs();
        
        // папка не создалась (или что-то не так с правами)
        if (!upgradeDirPath.exists()) {
            // Existence is tested instead of the mkdirs result, because mkdirs returns false for a
            // folder that already exists and that case is allowed.
            errorMessage(
                    "Ошибка при создании каталога с обновлением "+upgradeDirPath.getPath());
        }
        
        unZipUpgrade(upgradeDocAttach, upgradeDirPath);
    }
    
    /**
     * Разархивация обновления
     */
    private void unZipUpgrade(DocAttach upgradeDocAttach, File upgradeDirPath)
    throws Exception {
        
        // The attachment data is opened from a file on disk, since ZipFile needs random access.
        ZipFile zip = new ZipFile(MNSUtils.getAttachDataFile(upgradeDocAttach));
        try {
            InputStream is = null;
            
            // цикл по приложенным файлам 
            for (Enumeration enumeration = zip.entries();
                enumeration.hasMoreElements();) {
                ZipEntry ze = (ZipEntry) enumeration.nextElement();

                String name = ze.getName();

                // файл не должен выходить за пределы папки с обновлением
                File targetFile = new File(upgradeDirPath, name);
                // The separator is appended so that a sibling such as "x.0071" does not pass as a
                // prefix of folder "x.007"; an entry resolving to the folder itself also fails.
                // The check throws before anything is written for that entry.
                if (!targetFile.getCanonicalPath().startsWith(
                        upgradeDirPath.getCanonicalPath() + File.separator)) {
                    errorMessage("Недопустимое имя файла в обновлении: " + name);
                }

                // Directory entries only create folders; no stream is opened for them.
                if (ze.isDirectory()) {
                    targetFile.mkdirs();
                    continue;
                }

                is = zip.getInputStream(ze);
                
                // Each entry is written to a temporary file first and then moved, with the entry
                // name passed to the helper as a suffix.
                File tempFile = CFile.createTempFileName("mns_", name);
                
                FileOutputStream fos = new FileOutputStream(tempFile);

                // Both streams are closed even if copying fails, so one entry never keeps handles
                // open for the next.
                try {
                    StreamPump.pumpStreams(is, fos);
                } finally {
                    is.close();
                    
                    fos.flush();
                    fos.close();
                }

                try {
                    // A failed move replaces the IOException with the generic message; entries
                    // moved before it stay in the folder.
                    CFile.moveFile(tempFile, targetFile);
                } catch (IOException ex) {
                    errorMessage("Ошибка при копировании файлов обновления");
                }
            }
        
        } finally {
            // The archive is closed on every path, including thrown errors.
            zip.close();
        }
    }

    /**
     * Возвращает номер и дату обновления
     * @return Object[] - массив с номером, датой и информацией об обновлении
     */
    public static Object[] getNumberAndDateUpgrade(DocAttach infoDocAttach) 
        throws Exception {
        // Slots follow the index constants; the folder pattern uses only slots 0 and 1.
        Object[] retValue = new Object[3];
        
        // The descriptor is read through ConfigProp, and its three values are looked up by key.
        ConfigProp configInfoProp = 
            new ConfigProp(MNSUtils.getAttachDataFile(infoDocAttach));
        
        // Получаем номер обновления
        String buff = configInfoProp.getProperty(ATTR_KEY_NUMBER_UPGRADE);
        
        // Throws, so parseInt below never receives null or an empty string.
        if(buff==null||buff.length()==0){
            errorMessage("Не указан номер обновления");
        }
        
        try{
            // The value is boxed to Integer, which the casts in existUpgrade and addInfoUpgrade
            // depend on; text such as "7a" fails here.
            retValue[NUMBER_UPGRADE] = Integer.parseInt(buff);
        }catch(NumberFormatException ex){
            errorMessage("Ошибочный формат номера обновления!");
        }
        
        // Получаем дату обновления
        buff = configInfoProp.getProperty(ATTR_KEY_DATE_UPGRADE);

        if(buff==null||buff.length()==0){
            errorMessage("Не указана дата обновления");
        }
        
        // The date must begin with eight digits in year, month, day order; parse stops after the
        // pattern, so trailing text is not rejected.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try{
            retValue[DATE_UPGRADE] = sdf.parse(buff);
        }catch(ParseException ex){
            errorMessage("Ошибочный формат даты обновления!");
        }
        
        // Информация об обновлении
        buff = configInfoProp.getProperty(ATTR_KEY_INFO_UPGRADE);
 
        // The info key is optional; a missing or empty value is stored as null and causes no
        // error.
        if(buff==null||buff.length()==0){
            // информацию об обновлении писать не обязательно
            retValue[INFO_UPGRADE] = null;
        }else{
            retValue[INFO_UPGRADE] = buff;
        }

        return retValue;
    }
    
}
