package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import ru.priretec.courier.deploy.util.BuhOtchImportUtil;
import ru.priretec.courier.deploy.util.BuhOtchXMLUtil;

public class AddDeclEnclosure extends AddFileMNS {

    public File noBuhOtchFile;
    public String importPath;
    
    public static final String FILE_PREFIX_NO_BUHOTCH = "NO_BUHOTCH";
    public static final String PROP_PATH_KEY = "Path";    
    
    @Override
    public boolean execute(Doc doc) throws Exception {

        noBuhOtchFile = null;
        
        // пробуем достать NO_BUHOTCH
        for (DocAttach attach : doc.getContent().getAttachList()) {
            // The prefix check ignores case. Every matching attachment is exported and scheduled
            // for deletion at exit, and the last match is the one used.
            if (attach.getData().getParam(AttachParams.FileName).toString().toUpperCase()
                    .startsWith(FILE_PREFIX_NO_BUHOTCH)) {
                noBuhOtchFile = attach.getData().exportToFile();
                noBuhOtchFile.deleteOnExit();
            }
        }
        
        // если файл не вытащился, сообщаем об ошибке выполнения операции
        if (null == noBuhOtchFile) {
            JOptionPane.showMessageDialog(
                    UITools.getActiveWindow(),
                    "Операция не применима для документов, не являющихся документами бухгалтерской отчетности  (КНД 0710099)",
                    "Сообщение об ошибке выполнения опреации",
                    JOptionPane.PLAIN_MESSAGE,
                    null);
            return false;
        }
        
        // проверяем NO_BUHOTCH на предмет необходимых статусов
        BuhOtchXMLUtil boXml = new BuhOtchXMLUtil(noBuhOtchFile);
        // The method stops without a message unless the file reports one of the two accepted
        // versions and a yearly reporting period.
        if (!(boXml.isVersion502() || boXml.isVersion503()) || !boXml.isYearPeriodOtch()) {
            return false;
        }        

        // берем путь для аттачей из настроек
        getImportPath();

        // собственно аттачим вложение к документу
        BuhOtchImportUtil boImport = new BuhOtchImportUtil(importPath, noBuhOtchFile, doc);
        boImport.attach();
        
        return true;
    }
    
    /**
     * The default is user.dir plus "\Import", for example C:\App gives C:\App\Import. It is
     * replaced only by a non-empty configured Path that exists, and a read error keeps the
     * default.
     */
    public void getImportPath() {
        // файл настроек пользователя с путем по-умолчанию
        File fileName = getDefaultPathFileName();
        // если его нет, будет дефолтным
        importPath = new StringBuffer(System.getProperty("user.dir")).append(File.separator).append("Import").toString();
        
        try {
            // пытаемся получить наш путь
            ConfigProp conf = new ConfigProp(fileName.getPath());
            String path = conf.getProperty(PROP_PATH_KEY);
            // если ничего не вышло, тогда вернем значение по-умолчанию
            if ((path == null) || (path.length() == 0)) return;
            // если вышло, но такой директории нет тоже 
            if (!new File(path).exists()) return;
            // если все нормально, ориентируемся на него
            importPath = path;
        } catch (IOException e) {
            // при ошибке чтения остается путь по-умолчанию
        }
    }
    
    /**
     * The path is built as ProfileDir/<login name>/defualtPath.cfg, for example
     * profiles/user1/defualtPath.cfg.
     */
    public File getDefaultPathFileName() {
        // берем путь к профилям и текущего пользователя
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        // строим полный путь
        File userProfilePath = new File(profilePath, userName);
        // теперь складываем путь плюс еще наш файл конфигурации
        return new File(userProfilePath, "defualtPath.cfg");
    }
}
