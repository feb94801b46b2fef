/*
 * Imports a subscriber's settings from an older installation, chosen by its courier.cfg: users,
 * local and external orgs with their keys, network settings, abonent groups, processing rules and
 * document counters. importDoc drives the work in three stages. The reading methods fill
 * AddOrgProperty, KeyProperty and UserInfo holders from the old database and ask the operator for
 * missing values through dialogs. The writing methods then apply these holders to the current
 * database through the session's managers. The regCode field is set while reading and read while
 * writing, so reading must finish first; writes also touch Courier.cfg, lib and Config in the
 * working directory, and the run ends by exiting the JVM.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.FoldersTemplate;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransportAccessContext;
import com.priretec.courier.update.tasks.UpdateRules;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.SignDocUtilsMNS;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.rupdate.pd.project.Project;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.AccessManager;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.OldCoreUtils;
import com.priretec.util.xml.DOMTools;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

/**
 * <p>
 * Title: ImportFromGKK
 * </p>
 * 
 * <p>
 * Description: Класс для импорта настроек абонента из ПО ГКК 2.х
 * импортированы настройки, связанные с учетом подписей, пользователи и группы
 * пользователей
 * </p>
 */

public class ImportFromGKK {
    /**
     * Starting directory of the file chooser opened by getFile; the field is public, so a caller
     * can change it before calling importDoc.
     */
    public String defaultPath = "C:\\GNIVC\\Client_Corporation";
    /**
     * Prefix of the per-region abonent group name built by getSOSAbonentGroup; with regCode "77"
     * the group is named "СОС77".
     */
    public String SOS_ABONENTGROUP_PREFIX = "СОС";
    /**
     * Used twice: as the recipient list name for non-SOS groups, and as the prefix in
     * getTaxAbonentGroup, so taxCode "7701" gives the group "ФНС7701".
     */
    public String MNS_RECEPIENT_LIST = "ФНС";
    /**
     * Sign level name given to every sign key of an external org whose system name passes isSOS.
     */
    public String SOS_SIGNTYPE = "Почтовый сервер";
    /**
     * Sign level name given to the sign keys of external orgs that do not pass isSOS.
     */
    public String MNS_SIGNTYPE = "Инспектор ФНС";
    /**
     * Marker that isSOS looks for anywhere in a system name, and the prefix of the new system name
     * of such an external org: taxCode "7701" gives "SOS7701".
     */
    public String SOS_SYSTEMNAME_PREFIX = "SOS";
    /**
     * Recipient list that receives the region group of SOS external orgs in addExternalOrg.
     */
    public String SOS_RECEPIENT_LIST = "СОС_ФНС";
    /**
     * addUser puts a user whose isAdmin is set into this group and all others into the next one;
     * both groups are looked up by name, so they must already exist in the current database.
     */
    public String ADMIN_USER_GROUP = "Администраторы программы";
    public String OPER_USER_GROUP = "Пользователи программы";
    /**
     * Name of the exchange agreement that setOrgProperty assigns to every imported local and
     * external org.
     */
    public String DEFAULT_EXCHANGE_AGREMENT = "MNS";
    /**
     * Second lookup name in getLocalOrg: when no local org has the imported system name, an
     * existing org with this system name is taken over and renamed.
     */
    public String CHANGE_ORG_SYSTEMNAME = "GKK000000";
    /**
     * Owner of every dialog this class opens; the no-argument constructor leaves it null.
     */
    public Component parentComponent;

    /**
     * setSignKey maps the old level "Одна подпись" to this sign level name; the next two receive
     * "Директор" and "Гл. бухгалтер", and CRYPTOSIGNTYPE is the default for any other level of a
     * local org key.
     */
    public static final String ONE_SIGN = "Одна подпись";
    public static final String DIRECTORSIGNTYPE = "руководитель";
    public static final String BUHGALTERSIGNTYPE = "бухгалтер";
    public static final String CRYPTOSIGNTYPE = "для шифрования";
    /**
     * Parameters in the order DocType, Year, Count, OrgSystemName, ID, which insertCounters binds
     * in turn.
     */
    public static final String insert_query = "INSERT INTO MNS_FILE_NAME_COUNT (DocType,Year, Count, OrgSystemName, ID)"
        + " VALUES(?,?,?,?,?)";
    /**
     * Count is the only column changed; the row is found by all four of DocType, Year,
     * OrgSystemName and ID, bound in that order by updateCounters.
     */
    public static final String update_query = "UPDATE MNS_FILE_NAME_COUNT SET Count=?"
        + " WHERE DocType=? AND Year=? And OrgSystemName=? AND ID=?";
    /**
     * Region code shared across methods. getOrgPropertyList sets it from the first two characters
     * of a non-SOS external org's system name. addExternalOrg, setAbonentGroupToNetwork and
     * importData read it, so it is null until the old database has been read.
     */
    private String regCode;
    /**
     * Read once, when the class loads, from the "MNS.WriteRule" property, defaulting to true; when
     * false, clearRules keeps the existing rules.
     */
    private static final boolean isClearRule = ConfigFactory.getDefaultConfig().getProperty("MNS.WriteRule",
        true);


    /**
     * Leaves parentComponent null, so the dialogs get no owner component.
     */
    public ImportFromGKK() {
    }

    public ImportFromGKK(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Imports the old settings in three stages. First everything is read from the old database,
     * which is closed before the second stage. Then organizations, users and files are written.
     * Last, the document counters are written. A failure in any stage is shown, logged and
     * rethrown, and the later stages do not run. When no local org is confirmed in the dialog,
     * nothing is imported and "" is returned, as on cancel, because the first entry's system name
     * is used for the counters and as the result.
     */
    public String importDoc() throws Exception {
        // getFile returns null when the chooser is cancelled, which ends the import with "".
        File cfgFile = getFile("Выбор файла Courier.cfg из ПО ГКК версии 2.х",
            "courier.cfg");
        if (cfgFile == null) {
            return "";
        }

        // "Database" in the old config names the database config file, resolved relative to the
        // folder holding courier.cfg; its existence is checked before any connection is opened.
        ConfigProp oldModelConfig = new ConfigProp(cfgFile);
        File fileConfigDatabase = new File(cfgFile.getParent(),
            oldModelConfig.getProperty("Database"));
        List<AddOrgProperty> orgPropertyList = new ArrayList<AddOrgProperty>(1);
        if (!fileConfigDatabase.exists()) {
            throw new Exception(
                "Нет указания на конфигурационный файл БД архива, операция не доступна");
        }
        // Null until openDB succeeds; closeDB accepts null, so the finally block below also works
        // when opening fails.
        DBMS dbOld = null;
        List<UserInfo> userInfoList = new ArrayList<UserInfo>(1);
        List<DocImportCounters> docImportCounters = new ArrayList<DocImportCounters>(1);
        try {
            try {
                dbOld = openDB(fileConfigDatabase);
                // Users are read before orgs. getLocalOrgPropertyList shows a confirmation dialog
                // per local org, plus prompts for a missing INN or KPP, while the old connection
                // stays open.
                userInfoList = getUserInfo(dbOld);
                orgPropertyList = getLocalOrgPropertyList(dbOld);
                if (orgPropertyList.isEmpty()) {
                    return "";
                }
                docImportCounters = getDocCounters(dbOld);
                // Writes into the current database while the old one is still open; it is the only
                // write made in this first stage.
                importCertificateCenter(dbOld);
            } finally {
                closeDB(dbOld);
            }
        } catch (Exception ex) {
            String msg = "Ошибка получения параметров старой системы: " + ex;
            MsgBox.showErrorMessage(msg);
            Log.error(msg, ex);
            throw ex;
        }
        try {
            importData(orgPropertyList, userInfoList, cfgFile, oldModelConfig);
        } catch (Exception ex) {
            String msg = "Ошибка обновления системы: " + ex;
            MsgBox.showErrorMessage(msg);
            Log.error(msg, ex);
            throw ex;
        }
        try {
            // Counters are stored under the first confirmed org's new INN_KPP system name, even
            // when several orgs were imported.
            importDocCounters(docImportCounters, orgPropertyList.get(0).getSystemName());
        } catch (Exception ex) {
            String msg = "Ошибка обновления счетчика документов: " + ex;
            MsgBox.showErrorMessage(msg);
            Log.error(msg, ex);
            throw ex;
        }
        // showEndMessage ends the process once the dialog is closed.
        showEndMessage();
        return orgPropertyList.get(0).getSystemName();
    }

    /**
     * Replaces the whole CertificateCenter table of the current database with the names from the
     * old one. IDs are renumbered from 1 in the order the old rows arrive, so two old rows get IDs
     * 1 and 2 whatever their old IDs were. The delete runs in the current database before the old
     * table is read.
     */
    private void importCertificateCenter(DBMS dbOld) throws Exception {
        DBMS dbms = DBMS.getSystemDBMS();
        String delet_query = "DELETE FROM CertificateCenter";
        String insert_query = "INSERT INTO CertificateCenter (ID, Name) VALUES(?,?)";

        PreparedStatement stmt = dbms.prepareStatement(delet_query);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        // Holds the old connection for the query; the finally block releases it.
        dbOld.lockConnection();
        try {
            String query = "SELECT * FROM CertificateCenter";
            PreparedStatement dbOldStmt = dbOld.prepareStatement(query);
            try {                        
                ResultSet rs = dbOldStmt.executeQuery();
                try {
                    int i = 1;
                    while (rs.next()) {
                        // A new statement is prepared and closed for each row; the local
                        // insert_query in this method hides the class constant of the same name.
                        stmt = dbms.prepareStatement(insert_query);
                        try {
                            stmt.setInt(1, i);
                            stmt.setString(2, rs.getString("Name"));
                            stmt.executeUpdate();
                            i++;
                        } finally {
                            stmt.close();
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                dbOldStmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
    }


    /**
     * Merges the old numbering counters into the current table. An imported counter that isSame as
     * a current one updates it only when compareTo is negative, and is otherwise left alone. An
     * imported counter with no match is inserted. All rows go under systemName. An update finds
     * the matched row by its ID. The ID an insert writes is the counter's 1-based position in
     * docImportCounters.
     */
    private void importDocCounters(List<DocImportCounters> docImportCounters, String systemName)
        throws Exception {
        DBMS dbms = DBMS.getSystemDBMS();
        // Read once before the loop, so rows inserted by this loop are not matched against later
        // imported counters.
        List<DocImportCounters> newCounters = getCurrentCounters();
        int i = 1;
        boolean foundEqualObject = false;
        for (DocImportCounters importCounters : docImportCounters) {
            if (!newCounters.isEmpty()) {
                // If one imported counter matches several current rows, each match whose compareTo
                // result is below zero gets its own update.
                for (DocImportCounters newCounter : newCounters) {
                    if (importCounters.isSame(newCounter)) {
                        if (importCounters.compareTo(newCounter) < 0) {
                            // The current row's ID comes from a string column and must parse as an
                            // int; otherwise a NumberFormatException ends this stage.
                            updateCounters(dbms, importCounters, systemName, Integer.parseInt(newCounter.getId()));
                        }
                        foundEqualObject = true;
                    }
                }
            }
            if (foundEqualObject == false) {
                // i is the 1-based position in docImportCounters and also advances for matched
                // counters: if the second of three counters matched, the first and third are
                // inserted with IDs 1 and 3.
                insertCounters(dbms, importCounters, systemName, i);
            }
            i++;
            // Reset so that the next imported counter starts out unmatched.
            foundEqualObject = false;
        }
    }

    /**
     * добавляет запись счетчика в таблицу MNS_FILE_NAME_COUNT
     * базы данных с данными для нумерации документов
     * @param systemName системное имя организации
     * @throws SQLException 
     */
    private void insertCounters(DBMS dbms, DocImportCounters importCounters, String systemName, int i) throws SQLException {
        // Binds in insert_query's column order; Year and Count go in as strings, the ID as an int.
        PreparedStatement stmt = dbms.prepareStatement(insert_query);
        try {
            stmt.setString(1, importCounters.getDocType());
            stmt.setString(2, importCounters.getYear());
            stmt.setString(3, importCounters.getCount());
            stmt.setString(4, systemName);
            stmt.setInt(5, i);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Only Count is written. The WHERE clause needs the row's OrgSystemName to equal systemName,
     * so a matched current row stored under another system name is left unchanged.
     */
    private void updateCounters(DBMS dbms, DocImportCounters importCounters, String systemName, int i) throws SQLException {
        PreparedStatement stmt = dbms.prepareStatement(update_query);
        try {
            stmt.setString(1, importCounters.getCount());
            stmt.setString(2, importCounters.getDocType());
            stmt.setString(3, importCounters.getYear());
            stmt.setString(4, systemName);
            stmt.setInt(5, i);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * возвращает список DocImportCounters из таблицы MNS_FILE_NAME_COUNT
     * базы данных с данными для нумерации документов
     * @param dbOld 
     * @throws Exception 
     */
    private List<DocImportCounters> getDocCounters(DBMS dbOld)
        throws Exception {
    	List<DocImportCounters> docImportCounters = new ArrayList<DocImportCounters>(
    			1);
    	dbOld.lockConnection();
    	try {
    		String query = "SELECT * FROM MNS_FILE_NAME_COUNT";
    		PreparedStatement stmt = dbOld.prepareStatement(query);
    		try {
    			ResultSet rs = stmt.executeQuery();
    			try {
    				while (rs.next()) {
    					String docType = rs.getString("DocType");
    					// A null DocType becomes "". Otherwise each "FREEFORMATDOC" is replaced by
    					// "MNS_TEXT", and then each "MNS_BO" by "MNS_DECLARATION", as substrings,
    					// so "MNS_BO_X" becomes "MNS_DECLARATION_X".
    					docType = (docType == null) ? "" : docType.replace("FREEFORMATDOC", "MNS_TEXT");
    					docType = docType.replace("MNS_BO", "MNS_DECLARATION");
   						String oldOrgSysName = rs.getString("OrgSystemName");
   						// The old system name is split after its tenth character, so
   						// "1234567890123456789" becomes "1234567890_123456789", the same INN_KPP
   						// form that getLocalOrgSystemName builds. A shorter name throws
   						// StringIndexOutOfBoundsException and a null one throws
   						// NullPointerException; importDoc reports either as a failure of the first
   						// stage.
   						String inn = oldOrgSysName.substring(0, 10);
   						String kpp = oldOrgSysName.substring(10);
   						String newSysOrgName = new StringBuffer(inn).append("_").append(kpp).toString();
    					DocImportCounters docImportCounter = new DocImportCounters(
    								docType,
    								rs.getString("Year"),
    								rs.getString("Count"),
    								newSysOrgName,
    								rs.getString("ID"));
    					docImportCounters.add(docImportCounter);
    				}
    			} finally {
    				rs.close();
    			}
    		} finally {
    			stmt.close();
    		}
    	} finally {
    		dbOld.releaseConnection();
    	}
    	return docImportCounters;
    }
    /**
     * возвращает список DocImportCounters из таблицы MNS_FILE_NAME_COUNT
     * базы данных с данными для нумерации документов
     * @throws Exception 
     */
    private List<DocImportCounters> getCurrentCounters()
        throws Exception {
        // Rows are taken as stored, with no renaming and from every org, so matching them against
        // the imported counters rests on isSame alone.
        List<DocImportCounters> docImportCounters = new ArrayList<DocImportCounters>(1);
        DBMS dbms = DBMS.getSystemDBMS();
        dbms.lockConnection();
        try {
            String query = "SELECT * FROM MNS_FILE_NAME_COUNT";
            PreparedStatement stmt = dbms.prepareStatement(query);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        DocImportCounters docImportCounter = new DocImportCounters(
                            rs.getString("DocType"),
                            rs.getString("Year"),
                            rs.getString("Count"),
                            rs.getString("OrgSystemName"),
                            rs.getString("ID"));
                        docImportCounters.add(docImportCounter);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }
        return docImportCounters;
    }


    /**
     * Shows a modal information dialog owned by parentComponent's window.
     */
    public void showEndMessage() {
        JOptionPane
            .showMessageDialog(
                UITools.getComponentOwner(parentComponent),
                "Импорт настроек выполнен.\nДля продолжения работы необходимо перезапустить программу!",
                "Импорт настроек абонента",
                JOptionPane.INFORMATION_MESSAGE);
        // Ends the JVM with status 50 after the dialog is closed; the program must be started
        // again before the imported settings are used, and files marked with deleteOnExit, such as
        // the rules copy from getRuleSetupFile, are removed now.
        System.exit(50);
    }


    /**
     * 
     * @param orgPropertyList
     *            List
     * @param userInfoList
     *            List
     * @param oldModelConfig
     *            ConfigProp
     * @throws Exception
     */
    public void importData(List<AddOrgProperty> orgPropertyList, List<UserInfo> userInfoList,
        File cfgFile, ConfigProp oldModelConfig)
        throws Exception {
        // The keystore is loaded with no stream. setSignKey and setCryptoKey query it with each
        // old key's PublicKeyRef as the alias, and they skip any key whose certificate is not
        // found.
        KeyStore keyStore = KeyStore.getInstance("MSCertKeyStore");
        keyStore.load(null);
        // Users go first: setSignKey later fetches each imported user by login name to grant sign
        // key access, and that lookup needs the user to be saved already.
        for (UserInfo userInfo : userInfoList) {            
        	addUser(userInfo);
        }
        for (AddOrgProperty addOrgProperty : orgPropertyList) {
        	// Per local org, the org and its keys come first, because addExternalOrg links each
        	// external org to it and uses its taxCode for group names.
        	LocalOrg localOrg = addLocalOrg(addOrgProperty, keyStore, userInfoList);
        	List<AddOrgProperty> extOrgPropertyList = addOrgProperty.getExtOrgProperty();
            for (AddOrgProperty extOrgProperty : extOrgPropertyList) {
            	addExternalOrg(
                    extOrgProperty, keyStore, localOrg, addOrgProperty.getTaxCode());
            }
            // Rules are rebuilt under the local org's new system name.
            addRules(localOrg.getSystemName());
            // Runs once per local org with the same regCode; replace returns at once when the
            // loaded value of Courier.cfg already equals it.
            replace(new File("Courier.cfg"), "MNS.RegionCode", regCode);
        }
        // The license jar and jndi.properties are taken from the old installation's lib and Config
        // folders and placed in the working directory's lib and Config, replacing any existing
        // copy.
        File licens_from = new File(cfgFile.getParent() + File.separator + "lib", "MNSLicens.jar");
    	File licens_to = new File("lib", "MNSLicens.jar");
    	if(licens_to.exists()){
            licens_to.delete();
        }
        CFile.copyFile(licens_from, licens_to);
        File jndi_from = new File(cfgFile.getParent() + File.separator + "Config", "jndi.properties");
    	File jndi_to = new File("Config", "jndi.properties");
    	if(jndi_to.exists()){
            jndi_to.delete();
        }
        CFile.copyFile(jndi_from, jndi_to);
    	
    	// Only a true value is carried over; a missing or false old value leaves the current
    	// setting as it is.
    	String WorkWithSML = oldModelConfig.getProperty("WorkWithSML");
    	if ("true".equalsIgnoreCase(WorkWithSML))    		
    		replace(new File("Courier.cfg"), "WorkWithSML", "true");
    }
    /**
     * Sets key search to value replace in a key=value text file by writing a temp copy beside it
     * and renaming the copy over the original. The early return compares against the default
     * config already loaded in memory, ignoring case, not against the file on disk.
     */
    protected void replace(File file, String search, String replace) throws IOException {
		// Если значение уже установлено, то выходим
		if (ConfigFactory.getDefaultConfig().getProperty(search, "").equalsIgnoreCase(replace))
			return;
	    boolean isReplace = false;
	    // The platform default encoding is used both for reading and for writing.
	    String encoding = System.getProperty("file.encoding");
	    // The temp file is created in the same directory as file, so the rename below stays within
	    // one directory.
	    File temp = CFile.createTempFile(file.getName(), ".temp", file.getAbsoluteFile().getParentFile());
	    try {
	            // Запись во временный файл
	            BufferedWriter bw = new BufferedWriter(
	                    new OutputStreamWriter(
	                            new FileOutputStream(temp),
	                            encoding));
	            try {
	                // Чтение из исходного файла
	                BufferedReader br = new BufferedReader(
	                        new InputStreamReader(
	                                new FileInputStream(file),
	                                encoding));
	                try {
	                    while(true) {
	                        String line = br.readLine();
	                        if (line == null) {
	                            // At end of input the key is appended when no line contained it,
	                            // so a file without MNS.RegionCode gains "MNS.RegionCode=77" at
	                            // its end.
	                            if (!isReplace) {
	                                bw.write(search + "=" + replace);
	                                bw.newLine();
	                            }
	                            break;
	                        }
	                        // Empty lines are written back as empty lines; only non-empty ones go
	                        // through processLine.
	                        if (line.length() != 0) {
	                            String replaceLine = processLine(line, search, replace);
	                            // Any output line that still contains search counts as the entry,
	                            // including a line that processLine returned unchanged because it
	                            // has no "=".
	                            if (replaceLine.lastIndexOf(search) != -1) {
	                                isReplace = true;
	                            }
	                            bw.write(replaceLine);
	                            //Запись в лог для tracing
	                            Log.info("Запись в " + file.getName() + ": " + line);
	                        }

	                        bw.newLine();
	                    }
	                } finally {
	                    br.close();
	                }
	            } finally {
	                bw.flush();
	                bw.close();
	            }

	        // Удаление исходного файла и переименование временного
	        if (!file.delete())
	            Log.error("Файл '" + file + "' не удален!");
	        // The original is deleted before the rename. If either step fails, only a log entry is
	        // written and the method returns normally.
	        if (!temp.renameTo(file))
	            Log.error("Файл '" + file + "' не переименован!");
	    } finally {
	        // Runs in every case, including after an exception while copying.
	        if (!temp.delete())
	            Log.error("Файл '" + temp + "' не удален!");
	    }
	}

    /**
     * Rewrites a line that contains search anywhere, keeping everything up to and including the
     * first "=" and putting replace after it: "MNS.RegionCode=50" with "77" gives
     * "MNS.RegionCode=77". The match is a plain substring, so "X=MNS.RegionCode" would also become
     * "X=77". A line without "=", or without search, comes back unchanged, and a null replace
     * leaves an empty value.
     */
    protected String processLine(String originLine, String search, String replace) {
        int index = originLine.indexOf(search);
        if (index == -1)
            return originLine;
        StringBuffer buffer = new StringBuffer();
        int equalCharIndex = originLine.indexOf("=");
        if (equalCharIndex == -1)
            return originLine;

        buffer.append(originLine
            .substring(0, equalCharIndex + 1));
        buffer.append(replace == null ? "" : replace);

        return buffer.toString();
    }

    /**
     * Creates or updates one external org of a local org and links it into groups, recipient lists
     * and user groups. For a SOS org the system name becomes "SOS" plus taxCode and the name gets
     * " регион " plus regCode appended; other orgs keep their old system name and name.
     */
    public void addExternalOrg(AddOrgProperty addOrgProperty, KeyStore keyStore,
        LocalOrg localOrg, String taxCode)
        throws Exception {
    	String extOrgSystemName = addOrgProperty.getSystemName();
    	if (isSOS(addOrgProperty.getSystemName())) {
    		extOrgSystemName = SOS_SYSTEMNAME_PREFIX + taxCode;
    	}
        String extOrgName = isSOS(addOrgProperty.getSystemName()) ?
        		addOrgProperty.getOrgName() + " регион " + regCode:
        			addOrgProperty.getOrgName();

        ExternalOrg extOrg;
        // Any SQLException from the lookup is taken as "not found", and a new org is built.
        try {
            extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(extOrgSystemName);
        } catch (SQLException ex) {
            extOrg = new ExternalOrg();
        }
        setOrgProperty(extOrg, addOrgProperty, extOrgSystemName, extOrgName);
        // Saved once before keys are set, and again at the end after keys, groups and addresses
        // are attached.
        Session.getCoreManager().save(extOrg);
        // userInfoList is null here; setSignKey reads it only for local orgs, so the keys of
        // external orgs are granted to no user.
        setSignKey(extOrg, addOrgProperty.getSignKeyList(), keyStore, null);
        setCryptoKey(extOrg, addOrgProperty.getCryptoKeyList(), keyStore);

        // Group naming follows isSOS on the new system name: "СОС" plus regCode for SOS orgs,
        // "ФНС" plus taxCode for the rest.
        String abonentGroupName = isSOS(extOrg.getSystemName()) ? getSOSAbonentGroup(regCode) : getTaxAbonentGroup(taxCode);

        // getAbonentGroup is called again for the same name; once the first call has created a
        // missing group, the later calls find it.
        setAbonentToAbonentGroup(extOrg, getAbonentGroup(abonentGroupName));
        setAbonentGroupToRecepientList(getAbonentGroup(abonentGroupName),
                    isSOS(extOrg.getSystemName()) ? SOS_RECEPIENT_LIST : MNS_RECEPIENT_LIST);
        setAbonentGroupToUsers(getAbonentGroup(abonentGroupName));
        List<AbonentGroup> abonentGroupList = new ArrayList<AbonentGroup>(1);
        abonentGroupList.add(getAbonentGroup(getSOSAbonentGroup(regCode)));
        abonentGroupList.add(getAbonentGroup(getTaxAbonentGroup(taxCode)));
        // The local org receives both the region group and the tax group, whichever kind this
        // external org is.
        setAbonentGroupToLocalOrg(extOrg, localOrg, abonentGroupList);
        setNetworkAddress(extOrg, addOrgProperty.getNetworkAddress());
        Session.getCoreManager().save(extOrg);
    }

    /**
     * True when "SOS" occurs anywhere in the name, so both "SOS77" and "XSOSY" count; a null name
     * throws NullPointerException.
     */
    public boolean isSOS(String extOrg) {
        return extOrg.lastIndexOf(SOS_SYSTEMNAME_PREFIX) != -1;
    }

    /**
     * Looks the group up by name. An SQLException is read as absence, and a new group with that
     * name is saved and returned.
     */
    private AbonentGroup getAbonentGroup(String abonentgroup) throws SQLException {
    	AbonentGroup ag;
        try {
            ag = Session.getCoreManager().getOrgManager().getAbonentGroup(abonentgroup);
        } catch (SQLException e) {
        	ag = new AbonentGroup(abonentgroup);
            Session.getCoreManager().save(ag);
        }
        return ag;
    }

    private String getTaxAbonentGroup(String taxCode) {
        return MNS_RECEPIENT_LIST + taxCode;
    }

    private String getSOSAbonentGroup(String code) {
        return SOS_ABONENTGROUP_PREFIX + code;
    }
    
    /**
     * Replaces all network addresses of extOrg: the existing rows are deleted first, then one
     * address is saved per transport type key of networkAddress, holding the address stored under
     * that key.
     */
    public void setNetworkAddress(ExternalOrg extOrg, Map<String, String> networkAddress)
    throws Exception {
        deleteNetworkAddress(extOrg.getDBID());
        List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager()
            .getTransportNetworkList();
        for (String networkType : networkAddress.keySet()) {
            try {
                TransportNetwork tn = null;
                // The loop has no break, so if two transport networks share a type name, ignoring
                // case, the last one in the list is used.
                for (TransportNetwork transportNetwork : tnList) {
                    String typeName;
                    try {
                        typeName = transportNetwork.getTypeName();
                    } catch (NoSuchMethodError ex) {
                        typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
                    }
                    if (typeName.equalsIgnoreCase(networkType)) {
                        tn = transportNetwork;
                    }
                }
                if (tn == null) {
                    throw new Exception("Не найден способ связи: " + networkType);
                }
                NetworkAddress na = new NetworkAddress();
                na.setTransportNetwork(tn);
                na.setAddress(networkAddress.get(networkType));
                na.setOrg(extOrg);
                Session.getCoreManager().save(na);
            } catch (Exception e) {
                MsgBox.showErrorMessage(
                    "Ошибка добавления способа связи " + networkType +
                    " необходима ручная настройка.\n" +
                    "Свяжитесь со службой поддержки");
            }
        }
    }

    /**
     * Appends the org to the group's current members and writes the list back only when contains
     * finds no equal org, so a repeated import does not add it twice.
     */
    private void setAbonentToAbonentGroup(ExternalOrg extOrg, AbonentGroup abonentGroup)
    throws Exception {
        List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
        if (!abonents.contains(extOrg)) {
            abonents.add(extOrg);
            Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonents);
        }
    }

    /**
     * Finds the recipient list by name, ignoring case, and creates and saves one if none matches.
     * The group is then added to the list's access entries only when it is not already there.
     */
    private void setAbonentGroupToRecepientList(AbonentGroup abonentGroup, String recipientListName)
    throws SQLException {
        List<RecipientList> recipientLists = Session.getCoreManager().getOrgManager().getRecipientLists();
        RecipientList recipient = null;
        for (RecipientList recipientList : recipientLists) {
            if (recipientList.getName().equalsIgnoreCase(recipientListName)) {
                recipient = recipientList;
                break;
            }
        }
        if (recipient == null) {
            recipient = new RecipientList(recipientListName);
            Session.getCoreManager().save(recipient);
        }
        List<AbonentGroup> abonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups(recipient);
        if (!abonentGroups.contains(abonentGroup)) {
            abonentGroups.add(abonentGroup);
            AccessManager.setAccess(DBMS.getSystemDBMS(), "RecipientList",
                recipient, abonentGroups);
        }
    }

    /**
     * Gives every user group of the current database access to the abonent group, writing back
     * only the groups whose list lacked it.
     */
    private void setAbonentGroupToUsers(AbonentGroup abonentGroup)
    throws SQLException {
        List<UserGroup> userGroups = Session.getCoreManager().getUserGroupManager().getUserGroupList();
        for (UserGroup userGroup: userGroups) {
            List<AbonentGroup> abonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups(userGroup);
            if (!abonentGroups.contains(abonentGroup)) {
                abonentGroups.add(abonentGroup);
                Session.getCoreManager().getOrgManager().setAbonentGroups(userGroup, abonentGroups);
            }
        }
    }


    /**
     * Both groups are passed as the local org's abonent group list; the external org is merely
     * saved again here.
     */
    private void setAbonentGroupToLocalOrg(ExternalOrg extOrg, LocalOrg localOrg, List<AbonentGroup> abonentGroup)
    throws Exception {
        // Активация абонента через присваение абонентской группы
        Session.getCoreManager().getOrgManager().setAbonentGroups(localOrg, abonentGroup);
        Session.getCoreManager().save(extOrg);
    }

    /**
     * Finds or creates the local org, then writes its properties, keys, folder and user access,
     * network settings and INN/KPP reference rows. The org is saved before and after these steps
     * and returned for the external orgs to link to.
     */
    public LocalOrg addLocalOrg(AddOrgProperty addOrgProperty, KeyStore keyStore, List<UserInfo> userInfoList)
    throws Exception {
        LocalOrg localOrg = getLocalOrg(addOrgProperty);
        localOrg.setToAllOrgsAccess(false);
        setOrgProperty(localOrg, addOrgProperty, addOrgProperty.getSystemName(),
            addOrgProperty.getOrgName());
        Session.getCoreManager().save(localOrg);
        // setSignKey runs with localOrg as the session's current org, and the previous org is put
        // back afterwards; setCryptoKey and the later steps run with the previous one.
        LocalOrg tempLocalOrg = Session.getSession().getCurrentOrg();
        Session.getSession().setCurrentOrg(localOrg);
        setSignKey(localOrg, addOrgProperty.getSignKeyList(), keyStore, userInfoList);
        Session.getSession().setCurrentOrg(tempLocalOrg);
        setCryptoKey(localOrg, addOrgProperty.getCryptoKeyList(), keyStore);
        setOrgFolderAccess(localOrg);
        setUserAccess(localOrg);
        
        setNetworkAccess(localOrg, addOrgProperty.getNetworkAccess(), addOrgProperty);
        
        // A null orgId is stored as "".
        setOrgInn(localOrg.getSystemName(), addOrgProperty.getInn(), localOrg
                .getName(), addOrgProperty.getOrgId() != null ? addOrgProperty
                .getOrgId(): "");
        setOrgKPP(localOrg.getSystemName(), addOrgProperty.getKpp());
        Session.getCoreManager().save(localOrg);
        return localOrg;
    }

    /**
     * Deletes the org's network access rows, reads whatever the manager still lists for the org,
     * adds one NetworkAccess per transport type key of networkAccess and stores the whole list
     * with setListForOrg. A type that matches no transport network is shown, logged and skipped;
     * the others are kept.
     */
    public void setNetworkAccess(LocalOrg localOrg, Map<String, AccessContext> networkAccess,
            AddOrgProperty addOrgProperty)
    throws Exception {
        deleteNetworkAccess(localOrg.getDBID());
        List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager()
            .getNetworkAccessListByOrg(localOrg);
        List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager()
            .getTransportNetworkList();
        for (String networkType : networkAccess.keySet()) {
            try {
                TransportNetwork tn = null;
                // As in setNetworkAddress, the last network whose type name matches is the one
                // used.
                for (TransportNetwork transportNetwork : tnList) {
                    String typeName;
                    try {
                        typeName = transportNetwork.getTypeName();
                    } catch (NoSuchMethodError ex) {
                        typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
                    }
                    if (typeName.equalsIgnoreCase(networkType)) {
                        tn = transportNetwork;
                    }
                }
                if (tn == null) {
                    throw new Exception("Не найден способ связи: " + networkType);
                }
                NetworkAccess na = new NetworkAccess(localOrg);
                na.setTransportNetwork(tn);
                na.setName(tn.getName());
                na.setToAllOrgsAccess(false);
                // The stored context may be replaced by a converted copy that carries the org's
                // email address.
                na.setContext(getContext(networkAccess.get(networkType), addOrgProperty.getEmail()));
                naList.add(na);
            } catch (Exception ex) {
            	String msg = "Ошибка добавления способа связи " + networkType +
                " необходима ручная настройка.\n" +
                "Свяжитесь со службой поддержки";
                MsgBox.showErrorMessage(msg);
                Log.error(msg,ex);
            }
        }
        Session.getCoreManager().getNetworkManager().setListForOrg(localOrg, naList);
        // Runs after setListForOrg, so the network access list it reads includes the new entries.
        setAbonentGroupToNetwork(localOrg, addOrgProperty.getTaxCode());
    }

    /**
     * Converts a mail context, other than the to-file variant, into a new
     * MNSJavaMailAccessContext190R. Ports, authentication flag, password, user name and both
     * server addresses are copied, and the org's email becomes the address. Any other context is
     * returned as it is.
     */
    private AccessContext getContext(AccessContext accessContext, String email) {
        if (accessContext instanceof JavaMailAccessContext &&
            !(accessContext instanceof MNSJavaMailToFileTransportAccessContext)) {
            JavaMailAccessContext javaMailAccessContext = (JavaMailAccessContext) accessContext;
            MNSJavaMailAccessContext190R mNSJavaMailAccessContext190R = new MNSJavaMailAccessContext190R();
            try {
                // setDefaults is called through the helper; a NoSuchMethodError is ignored,
                // leaving the constructor's values.
                OldCoreUtils.getObjectByClass(mNSJavaMailAccessContext190R, "setDefaults");
            } catch (NoSuchMethodError ex) {
            }
            // A NumberFormatException from the ports is ignored. A failure on the POP port also
            // skips the SMTP port, so both keep the values the new context already had.
            try {
                mNSJavaMailAccessContext190R.setPopPort(javaMailAccessContext.getPopPort());
                mNSJavaMailAccessContext190R.setSmtpPort(javaMailAccessContext.getSmtpPort());
            } catch (NumberFormatException ex2) {
            }
            mNSJavaMailAccessContext190R.setSmtpAuthentication(javaMailAccessContext.isSmtpAuthentication());
            mNSJavaMailAccessContext190R.setPassword(javaMailAccessContext.getPassword());
            mNSJavaMailAccessContext190R.setUserName(javaMailAccessContext.getUserName());
            mNSJavaMailAccessContext190R.setServerAddressPOP3(javaMailAccessContext.getServerAddressPOP3());
            mNSJavaMailAccessContext190R.setServerAddressSMTP(javaMailAccessContext.getServerAddressSMTP());
            mNSJavaMailAccessContext190R.setAddress(email);
            return mNSJavaMailAccessContext190R;
        }

        return accessContext;
    }
    /**
     * Grants the region group and the tax group access to each network access of the org. A
     * failure is shown and logged but not thrown, so the import carries on.
     */
    public void setAbonentGroupToNetwork(LocalOrg localOrg, String taxCode) {
        try {
            List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager()
                .getNetworkAccessListByOrg(localOrg);
            List<AbonentGroup> agList = new ArrayList<AbonentGroup>(2);
            agList.add(getAbonentGroup(getSOSAbonentGroup(regCode)));
            agList.add(getAbonentGroup(getTaxAbonentGroup(taxCode)));
            for (NetworkAccess networkAccess_ : naList) {
                AccessManager.setAccess(DBMS.getSystemDBMS(), "NetworkAccess",
                    networkAccess_, agList);
            }
        } catch (Exception ex) {
        	String msg = "Ошибка добавления способов связи необходима ручная настройка.\n" +
            "Свяжитесь со службой поддержки";
            MsgBox.showErrorMessage(msg);
            Log.error(msg,ex);
        }
    }

    /**
     * Replaces the org's KPP rows inside one transaction. New IDs continue from the table's
     * maximum: with a maximum ID of 12 and KPPs ["A","B"] the rows get 13 and 14, and
     * updateCountKPP then records 14 in Counters.
     */
    private void setOrgKPP(String systemName, List<String> kpp) throws SQLException {
        DBMS dbms = DBMS.getSystemDBMS();
        dbms.openTransaction();
        try {
            //Удаление текущих записей по заданной организации
            String delet_query = "DELETE FROM qref_org_kpp WHERE SYSTEMNAME=?";
            PreparedStatement stmt = dbms.prepareStatement(delet_query);
            try {
                stmt.setString(1, systemName);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            //Получение следующего ID
            int count = getCount()+1;
            //Запись кпп
            for (String kpp_str : kpp) {
                String insert_query = "INSERT INTO qref_org_kpp (ID, KPP, SYSTEMNAME) "
                        + "VALUES (?, ?, ?)";
                stmt = dbms.prepareStatement(insert_query);
                try {
                    stmt.setInt(1, count);
                    stmt.setString(2, kpp_str);
                    stmt.setString(3, systemName);
                    stmt.executeUpdate();
                    count++;
                } finally {
                    stmt.close();
                }
            }
            // Counters is brought in line with the table within the same transaction, before the
            // commit.
            updateCountKPP();
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Resets the "qref_org_kpp" row of Counters to the current MAX(ID) of that table by deleting
     * the row and inserting it again.
     */
    private void updateCountKPP() throws SQLException {
        DBMS dbms = DBMS.getSystemDBMS();
        String delet_query = "DELETE FROM Counters WHERE Name = ?";
        PreparedStatement stmt = dbms.prepareStatement(delet_query);
        try {
            stmt.setString(1, "qref_org_kpp");
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        String insert_query = "INSERT INTO Counters (Name,LastID) SELECT ?, MAX(ID) FROM qref_org_kpp";
        stmt = dbms.prepareStatement(insert_query);
        try {
            stmt.setString(1, "qref_org_kpp");
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Returns the highest ID in qref_org_kpp. An empty table yields SQL NULL, which getInt reads
     * as 0, so the first new ID is 1.
     */
    private int getCount() throws SQLException {
        int count = 0;
        DBMS dbms = DBMS.getSystemDBMS();
        String query = "SELECT max(ID) FROM qref_org_kpp";
        PreparedStatement stmt = dbms.prepareStatement(query);
        try {
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return count;
    }


    /**
     * Keeps one attribute row per system name: the old rows for it are deleted, then INN, name and
     * org ID are inserted. Unlike setOrgKPP, no transaction is opened here.
     */
    private void setOrgInn(String systemName, String inn, String orgName, String orgID) throws SQLException {
        DBMS dbms = DBMS.getSystemDBMS();
        String delet_query = "DELETE FROM qref_org_attrib WHERE SYSTEMNAME=?";
        PreparedStatement stmt = dbms.prepareStatement(delet_query);
        try {
            stmt.setString(1, systemName);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        String insert_query = "INSERT INTO qref_org_attrib (INN, NAME, SYSTEMNAME, ORG_ID) VALUES (?, ?, ?, ?)";
        stmt = dbms.prepareStatement(insert_query);
        try {
            stmt.setString(1, inn);
            stmt.setString(2, orgName);
            stmt.setString(3, systemName);
            stmt.setString(4, orgID);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * For every user group, adds an entry for the org's root folder with access level 2 and saves
     * the ACL, but only when the group has no entry for that folder yet; existing entries keep
     * their level.
     */
    private void setOrgFolderAccess(LocalOrg org)
    throws Exception {
        // Назначение всем группам пользователей доступа к папкам импортируемой организации
        List<UserGroup> groups = Session.getCoreManager().getUserGroupManager().getUserGroupList();
        DBMS db = Session.getCoreManager().getDBMS();
        RootFolder rootFolder = org.getRootFolder();
        for (UserGroup group : groups) {
            FolderACL acl = FolderACL.getFolderACL(db, group);
            FolderACL.AccessControl ac = acl.getAccessControl(rootFolder);
            if (ac == null) {
                ac = new FolderACL.AccessControl(rootFolder);
                ac.setAccessLevel(2);
                acl.addAccessControl(ac);
                acl.save(db, group);
            }
        }
    }

    /**
     * Adds the org to each user's list of local orgs and writes it through AccessManager, skipping
     * users who already have it.
     */
    private void setUserAccess(LocalOrg org)
    throws Exception {
        // Назначение всем пользователям доступа к организации
        List<User> users = Session.getCoreManager().getUserManager().getUserList();
        for (User user : users) {
            List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(user);
            if (!orgs.contains(org)) {
                DBMS db = Session.getCoreManager().getDBMS();
                orgs.add(org);
                AccessManager.setAccess(db, "LocalOrg", user, orgs);
            }
        }
    }

    /**
     * For each old crypto key whose certificate is in the keystore, gets or builds a CryptoKey,
     * saves it and writes the list gathered so far to the org; keys without a certificate are
     * skipped silently. A null or empty name is replaced by the certificate issuer.
     */
    private void setCryptoKey(Org org, List<KeyProperty> cryptoKeyList, KeyStore keyStore)
    throws Exception {
        List<CryptoKey> cryptoKeys = new ArrayList<CryptoKey>();
        for (KeyProperty keyProperty : cryptoKeyList) {
            String publicKeyRef = keyProperty.getPublicKeyRef();
            MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);
            if (cert != null) {
                CryptoKey cryptoKey;
                try {
                    String keyName = keyProperty.getKeyName();
                    keyName = keyProperty.getKeyName() == null ||
                    keyProperty.getKeyName().length() == 0 ? CommonCryptoUtil.getCertIssuer(cert) : keyName;
                    cryptoKey = getCryptoKey(keyName, cert, org.getExchangeAgreement());
                    cryptoKeys.add(cryptoKey);
                } catch (SQLException ex) {
                    // A lookup failure becomes an UpdateException that carries the SQL message.
                    throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
                }
                try {
                    Session.getCoreManager().save(cryptoKey);
                    Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, cryptoKeys);
                } catch (SQLException ex) {
                    // A save failure is rethrown with the key's name, ending the import of this
                    // org.
                    throw new Exception("Ошибка сохранеия ключа шифрования: " + keyProperty.getKeyName() +
                        "\n" + ex.getMessage());
                }
            }

        }
    }

    /**
     * Reuses the key already stored for this certificate ID; a new key is built only when none is
     * found, with an empty private key reference, the exchange agreement's crypto algorithm and
     * the certificate's validity dates. An existing key keeps its name, so cryptoKeyName matters
     * only for new keys.
     */
    protected CryptoKey getCryptoKey(String cryptoKeyName, MSCertificate cert,
        ExchangeAgreement orgExchange)
    throws SQLException {
        CryptoKey cryptoKey;
        try {
            cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(cert.getID());
        } catch (EDBObjectNotFound ex) {
            cryptoKey = null;
        }
        if (cryptoKey == null) {
            cryptoKey = new CryptoKey();
            cryptoKey.setName(cryptoKeyName);
            cryptoKey.setPublicKeyRef(cert.getID());
            cryptoKey.setPrivateKeyRef("");
            cryptoKey.setAlgorithm(orgExchange.getCryptoAlgorithm());
            CryptoKeyInfo keyInfo = new CryptoKeyInfo();
            keyInfo.setBeginDate(cert.getValidFromDate());
            keyInfo.setEndDate(cert.getValidToDate());
            cryptoKey.setInfo(keyInfo);
        }
        return cryptoKey;
    }

    /**
     * Sets the system name and name. For a local org it also renames the root folder to the org
     * name and saves the folder. Every org gets the DEFAULT_EXCHANGE_AGREMENT agreement, whose
     * algorithms setSignKey and setCryptoKey read, so this must run before them.
     */
    private void setOrgProperty(Org org, AddOrgProperty addOrgProperty, String orgSystemName,
        String orgName)
    throws Exception {
        org.setSystemName(orgSystemName);
        org.setName(orgName);
        if (org instanceof LocalOrg) {
            RootFolder rf = ((LocalOrg) org).getRootFolder();
            rf.setName(addOrgProperty.getOrgName());
            Session.getCoreManager().save(rf);
            ((LocalOrg) org).setRootFolder(rf);
        }
        org.setExchangeAgreement(
                Session.getCoreManager().getExchangeManager().getExchangeAgreement(DEFAULT_EXCHANGE_AGREMENT));
    }

    /**
     * For each old sign key whose certificate is in the keystore: gets or builds the SignKey for
     * the agreement's sign algorithm, and in old format a second key with "." before its name. For
     * local orgs it grants the key to the imported users. It maps the old level to a sign level;
     * the call after the loop stores all levels for the org.
     */
    private void setSignKey(Org org, List<KeyProperty> signKeyList, KeyStore keyStore,
        List<UserInfo> userInfoList)
    throws Exception {
        List<SignKeyLevel> signKeys = new ArrayList<SignKeyLevel>();
        for (KeyProperty keyProperty : signKeyList) {
            String publicKeyRef = keyProperty.getPublicKeyRef();
            MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);
            if (cert != null) {
                String keyName = keyProperty.getKeyName();
                keyName = keyProperty.getKeyName() == null ||
                keyProperty.getKeyName().length() == 0 ? CommonCryptoUtil.getCertIssuer(cert) : keyName;

                SignKey signKey = getSignKey(cert, org.getExchangeAgreement().getSignAlgorithm(), keyName);
                try {
                    Session.getCoreManager().save(signKey);
                    // The list written here holds the levels of earlier keys only; the current
                    // key's level is added further down, and all of them are written by the call
                    // after the loop.
                    Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeys);
                } catch (SQLException ex) {
                    throw new Exception("Ошибка сохранеии ключа подписи: " + keyProperty.getKeyName() +
                        "\n" + ex.getMessage());
                }

                SignKey legacySignKey = null;
                // In old format a legacy key is also made; for a local org the legacy algorithm is
                // chosen per org.
                if (ExchangeUtil.isOldFormat()) {
                    try {
                        if (org instanceof LocalOrg) {
                            legacySignKey = getSignKey(cert, new
                                SignDocUtilsMNS().getLegacySignAlg((LocalOrg) org), "." + keyName);
                        } else {
                            legacySignKey = getSignKey(cert, new
                                SignDocUtilsMNS().getLegacySignAlg(), "." + keyName);
                        }

                        Session.getCoreManager().save(legacySignKey);
                        Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeys);
                    } catch (SQLException ex) {
                        throw new Exception("Ошибка сохранеии ключа подписи: " + keyProperty.getKeyName() +
                                            "\n" + ex.getMessage());
                    }
                }

                if (org instanceof LocalOrg) {
                    // userInfoList must not be null for a local org. Each imported user, fetched
                    // by login, gets the key if they lack it and their sign rights are null or
                    // hold the old key's DB ID; an empty rights list grants nothing. The access
                    // list is written for every user, changed or not, and only the main key is
                    // granted, not the legacy one.
                    for (UserInfo userInfo : userInfoList) {
                        User user = Session.getCoreManager().getUserManager()
                            .getUserBySystemName(userInfo.getUser().getLoginName());
                        List<SignKey> userKeys = Session.getCoreManager().getSignManager()
                            .getSignKeysByUser(user);
                        if (!userKeys.contains(signKey)) {
                            // Если права на подпись не указаны, то добавляем все ключи
                            // Иначе проверка доступа
                            if (userInfo.getSignRight() == null ||
                                userInfo.getSignRight().contains(keyProperty.getKeyDBId())) {
                                userKeys.add(signKey);
                            }
                        }

                        AccessManager.setAccess(Session
                            .getCoreManager().getDBMS(), "SignKey", user, userKeys);
                    }
                }

                // Compared ignoring case: "Директор" maps to DIRECTORSIGNTYPE, "Гл. бухгалтер" to
                // BUHGALTERSIGNTYPE and "Одна подпись" to ONE_SIGN; other values keep
                // CRYPTOSIGNTYPE. A null level throws NullPointerException.
                String sourceSignLevel = keyProperty.getKeyLevel();
                String signType = CRYPTOSIGNTYPE;
                if (sourceSignLevel.equalsIgnoreCase("Директор")) {
                    signType = DIRECTORSIGNTYPE;
                }
                if (sourceSignLevel.equalsIgnoreCase("Гл. бухгалтер")) {
                    signType = BUHGALTERSIGNTYPE;
                }
                if (sourceSignLevel.equalsIgnoreCase("Одна подпись")) {
                    signType = ONE_SIGN;
                }
                // For external orgs the old level is overridden: SOS orgs get SOS_SIGNTYPE, all
                // others MNS_SIGNTYPE.
                if(org instanceof ExternalOrg){
                	signType = (isSOS(org.getSystemName())) ? SOS_SIGNTYPE: MNS_SIGNTYPE;
                }

                SignKeyLevel signKeyLevel = new SignKeyLevel(
                    signKey,
                    Session.getCoreManager().getSignManager().getSignLevelByName(signType));
                signKeys.add(signKeyLevel);

                // The legacy key gets the same sign level as the main key.
                if (legacySignKey != null && ExchangeUtil.isOldFormat()) {
                    SignKeyLevel signLegasyKeyLevel = new SignKeyLevel(
                        legacySignKey,
                        Session.getCoreManager().getSignManager().getSignLevelByName(signType));
                    signKeys.add(signLegasyKeyLevel);
                }
            }
        }
        // Writes every collected level, including the last key's; when no certificate was found
        // the list written is empty.
        Session.getCoreManager().getSignManager().
            setSignKeyLevelListForOrg(org, signKeys);

    }

    /**
     * Looks for an existing key by certificate ID, algorithm name and provider, so one certificate
     * yields separate keys for the main and legacy algorithms. A new key gets keyName, an empty
     * private reference and the certificate's validity dates; the key is not saved here.
     */
    public SignKey getSignKey(MSCertificate msCert, SignAlgorithm signAlg, String keyName)
    throws SQLException {
        SignKey signKey;
        try {
            signKey = Session.getCoreManager().getSignManager().
                getSignKeyByPublicKey(msCert.getID(), signAlg.getAlgName(),
                                      signAlg.getProvider());
        } catch (EDBObjectNotFound ex) {
            signKey = null;
        }
        if (signKey == null) {
            signKey = new SignKey();
            signKey.setName(keyName);
            signKey.setPublicKeyRef(msCert.getID());
            signKey.setPrivateKeyRef("");
            signKey.setAlgorithm(signAlg);
            CryptoKeyInfo keyInfo = new CryptoKeyInfo();
            keyInfo.setBeginDate(msCert.getValidFromDate());
            keyInfo.setEndDate(msCert.getValidToDate());
            signKey.setInfo(keyInfo);
        }
        return signKey;
    }


    /**
     * Tries three sources in order: the org with the imported system name, then the org with
     * CHANGE_ORG_SYSTEMNAME, then a new org built from the folder template. Only an SQLException
     * moves on to the next source, and Courier.cfg is loaded again as the default config before a
     * new org is built.
     */
    private LocalOrg getLocalOrg(AddOrgProperty orgProperty)
    throws Exception {
        LocalOrg localOrg;
        try {
            localOrg = Session.getCoreManager().getOrgManager()
                .getLocalOrgBySystemName(orgProperty.getSystemName());

        } catch (SQLException e) {
            try {
                localOrg = Session.getCoreManager().getOrgManager()
                    .getLocalOrgBySystemName(CHANGE_ORG_SYSTEMNAME);
            } catch (SQLException e1) {
                ConfigProp prop = new ConfigProp("Courier.cfg");
                ConfigFactory.setDefaultConfig(prop);
                localOrg = getNewLocalOrg();
            }
        }
        return localOrg;
    }

    /**
     * Builds an unsaved LocalOrg whose root, default and trash folders come from the first
     * RootFolder element of the new-org description file; addLocalOrg saves it later.
     */
    private LocalOrg getNewLocalOrg()
    throws Exception {
        Document xdoc = DOMTools.createDocument(false, getFileConfig());
        LocalOrg newOrg = new LocalOrg();
        Element rootElement = getRootFolder(xdoc);
        FoldersTemplate template = new FoldersTemplate();
        template.read(rootElement);
        RootFolder rootFolder = template.getRootFolder();
        Folder defaultFolder = template.getDefaultFolder();
        Folder trashFolder = template.getTrashFolder();
        newOrg.setRootFolder(rootFolder);
        newOrg.setDefaultFolder(defaultFolder);
        newOrg.setTrashFolder(trashFolder);
        return newOrg;
    }

    /**
     * The file configured under the NewOrgDesc property, with "neworg.xml" as the default name.
     */
    private static File getFileConfig() {
        return ConfigHelper.getInstance().getConfigFile(AdminSystemProperties.NewOrgDesc.name(),
            "neworg.xml");
    }

    /**
     * Returns the first RootFolder element, or null when the document has none.
     */
    private Element getRootFolder(Document xdoc) {
        NodeList list = xdoc.getElementsByTagName("RootFolder");
        return (Element) list.item(0);
    }


    /**
     * Revives or finds a user by login and copies the password length, hash and markant from the
     * imported one; if the lookup throws an SQLException, the imported User object is saved as a
     * new user instead. A profile directory is created from PatternDir only when none exists, and
     * a copy failure is logged without stopping the import.
     */
    private void addUser(UserInfo userInfo) throws SQLException {
        User user;
        try {
            user = getDeletedUser(userInfo.getUser().getLoginName());
            if (user == null) {
                user = Session.getCoreManager().getUserManager().
                           getUserBySystemName(userInfo.getUser().getLoginName());
            }
            user.setPasswordLength(userInfo.getUser().getPasswordLength());
            user.setPasswordHash(userInfo.getUser().getPasswordHash());
            user.setMarkant(userInfo.getUser().getMarkant());
        } catch (SQLException e) {
            user = userInfo.getUser();
        }
        // For an existing user, isAdmin comes from the current database's user, not from the old
        // one, and the group is set again on every run.
        UserGroup ug = user.isAdmin()?
            Session.getCoreManager().getUserGroupManager().getUserGroupByName(ADMIN_USER_GROUP):
            Session.getCoreManager().getUserGroupManager().getUserGroupByName(OPER_USER_GROUP);
        user.setUserGroup(ug);
        Session.getCoreManager().save(user);
        Properties prop = Session.getSession().getConfig();
        File userProfileDir = new File(prop.getProperty("ProfileDir"),
            user.getLoginName());
        File patternDir = new File(prop.getProperty("PatternDir"));
        if (!userProfileDir.exists()) {
            try {
                copyPattern(userProfileDir, patternDir);
            } catch (IOException ex) {
                Log.error("Ошибка создания профиля пользователя", ex);
            }
        }
    }

    /**
     * Creates the profile directory, with any missing parents, and copies the pattern tree into
     * it.
     */
    private void copyPattern(File userProfileDir, File patternDir)
    throws IOException {
        userProfileDir.mkdirs();
        copyFiles(userProfileDir, patternDir.listFiles());
    }

    /**
     * Recreates subdirectories and copies files recursively; a null array, which listFiles returns
     * for a missing or unreadable directory, copies nothing.
     */
    private void copyFiles(File destBaseDir, File[] listFiles)
    throws IOException {
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                File destFile = new File(destBaseDir, listFiles[i].getName());
                if (listFiles[i].isDirectory()) {
                    destFile.mkdirs();
                    copyFiles(destFile, listFiles[i].listFiles());
                } else {
                    CFile.copyFile(listFiles[i], destFile);
                }
            }
        }
    }

    /**
     * Scans all users, deleted ones included, for an exact, case-sensitive login match; the first
     * match gets IsDeleted set to 0 in its own transaction and is returned. Returns null when no
     * login matches, after which addUser looks among the active users.
     */
    private User getDeletedUser(String loginName) throws SQLException {
        List<User> users = Session.getCoreManager().getUserManager()
            .getUserListWithDeleted();
        for (User user : users) {
            if (user.getLoginName().equals(loginName)) {
                DBMS db = DBMS.getSystemDBMS();
                db.openTransaction();
                try {
                    String query = "UPDATE UserInfo SET  IsDeleted = 0 WHERE ID = ?";
                    PreparedStatement stmt = db.prepareStatement(query);
                    try {
                        stmt.setInt(1, user.getDBID());
                        stmt.executeUpdate();
                    } finally {
                        stmt.close();
                    }
                    db.commitTransaction();
                } finally {
                    db.closeTransaction();
                }
                return user;
            }

        }
        return null;
    }

    /**
     * Reads every non-deleted user of the old database into a UserInfo, adding their sign rights
     * and local org access from two more queries per user. Values are read by position in the
     * SELECT list: 1 ID, 2 LoginName, 4 Name, 5 IsAdmin, 6 IsLocked, 7 Markant, 8 Password into
     * the hash, 9 PasswordLength, 10 DayLimit, 11 ExpirePasswordDay.
     */
    private List<UserInfo> getUserInfo(DBMS dbOld)
    throws SQLException {
        List<UserInfo> userInfoList = new ArrayList<UserInfo>(1);
        dbOld.lockConnection();
        try {
            String query = "SELECT ID,LoginName,UserGroup,Name,IsAdmin,IsLocked, Markant,\"Password\",PasswordLength,DayLimit,ExpirePasswordDay, PreferredCryptoKey"
                    + " FROM UserInfo WHERE IsDeleted=0";
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        UserInfo userInfo = new UserInfo();
                        User user = new User();
                        userInfo.setDBId(rs.getInt(1));
                        user.setLoginName(rs.getString(2));
                        user.setName(rs.getString(4));
                        user.setAdmin(rs.getBoolean(5));
                        user.setLocked(rs.getBoolean(6));
                        user.setMarkant(rs.getString(7));
                        user.setPasswordHash(rs.getString(8));
                        user.setPasswordLength(rs.getInt( 9));
                        user.setDayLimit(rs.getInt(10));
                        user.setExpirePasswordDay(rs.getDate(11));
                        userInfo.setUser(user);
                        // The nested queries lock and release the old connection again while this
                        // result set is still open.
                        userInfo.setSignRight(getSignRight(dbOld, userInfo.getDbId()));
                        userInfo.setLocalOrgAccess(getLocalOrgAccess(dbOld, userInfo.getDbId()));
                        userInfoList.add(userInfo);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        return userInfoList;

    }
    /**
     * Old DB IDs of the local orgs the user may access; no rows gives an empty list.
     */
    private List<Integer> getLocalOrgAccess(DBMS dbOld, int dbId)
    throws SQLException {
        List<Integer> localOrgIdList = new ArrayList<Integer>(1);
        final String query = "SELECT LocalOrg FROM LocalOrgAccess WHERE UserInfo = ?";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setInt(1, dbId);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        localOrgIdList.add(Integer.valueOf(rs.getInt(1)));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        return localOrgIdList;
    }

    /**
     * Old DB IDs of the sign keys the user may sign with, which setSignKey compares with
     * KeyProperty.getKeyDBId; no rows gives an empty list, never null.
     */
    private List<Integer> getSignRight(DBMS dbOld,  int dbId)
    throws SQLException {
        List<Integer> signIdList = new ArrayList<Integer>(1);
        final String query = "SELECT SignRight.SignKey FROM SignRight WHERE SignRight.UserInfo = ?";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setInt(1, dbId);
                final ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        signIdList.add(Integer.valueOf(rs.getInt(1)));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        return signIdList;
    }


    /**
     * Keys linked to the org through OrgSignKeys, with the sign level name as the fifth column,
     * which getKeyList stores as the key level.
     */
    private List<KeyProperty> getSignKeyListByOrg(DBMS dbOld, int orgDBId)
    throws SQLException {
        List<KeyProperty> result = new ArrayList<KeyProperty>();
        final String query =
            "SELECT SignKey.ID,SignKey.Name, SignKey.PublicKeyRef,SignKey.PrivateKeyRef," +
            " SignLevel.Name FROM SignKey,OrgSignKeys, SignLevel WHERE" +
            " SignKey.ID = OrgSignKeys.SignKey AND Signlevel.ID = OrgSignKeys.SignLevel AND OrgSignKeys.Org = ?";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setInt(1, orgDBId);
                result.addAll(getKeyList(stmt));
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        return result;
    }

    /**
     * Same five-column shape as the sign query, but the fifth column is CryptoKey's SystemName, so
     * the key level of a crypto key holds that name.
     */
    private List<KeyProperty> getCryptoKeyListByOrg(DBMS dbOld, int orgDBId)
    throws SQLException {
        List<KeyProperty> result = new ArrayList<KeyProperty>();
        final String query = "SELECT ID, Name, PublicKeyRef, PrivateKeyRef, SystemName FROM CryptoKey, OrgCryptoKeys " +
                             "WHERE CryptoKey.ID = OrgCryptoKeys.CryptoKey AND OrgCryptoKeys.Org = ?";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setInt(1, orgDBId);
                result.addAll(getKeyList(stmt));
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        return result;
    }

    /**
     * Maps columns by position: 1 DB ID, 2 name, 3 public key reference, 4 private key reference,
     * 5 level. The caller prepares the statement and closes it.
     */
    private List<KeyProperty> getKeyList(PreparedStatement stmt)
    throws SQLException {
        List<KeyProperty> keyPropertyList = new ArrayList<KeyProperty>(1);
        ResultSet rs = stmt.executeQuery();
        try {
            while (rs.next()) {
                KeyProperty keyProperty = new KeyProperty();
                keyProperty.setKeyDBId(rs.getInt(1));
                keyProperty.setKeyName(rs.getString(2));
                keyProperty.setPublicKeyRef(rs.getString(3));
                keyProperty.setPrivateKeyRef(rs.getString(4));
                keyProperty.setKeyLevel(rs.getString(5));
                keyPropertyList.add(keyProperty);
            }
        } finally {
            rs.close();
        }
        return keyPropertyList;
    }

    /**
     * Takes the INN from the old attribute table; if there are several rows, the last one wins. A
     * null or blank value opens an input dialog that repeats until a non-blank value is typed, and
     * cancelling returns null, which asks again.
     */
    private String getOrgInn(DBMS dbOld, String orgSystemName)
    throws SQLException {
        String inn = null;
        final String query = "SELECT INN FROM qref_org_attrib WHERE SYSTEMNAME=?";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setString(1, orgSystemName);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        inn = rs.getString("INN");
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        if (inn == null || inn.trim().length() == 0) {
            while (inn == null || inn.trim().length() == 0) {
                inn = JOptionPane.showInputDialog(UITools.getComponentOwner(parentComponent),
                    "Введите ИНН организации", "Ввод ИНН", JOptionPane.WARNING_MESSAGE);
            }
        }
        return inn;
    }

    /**
     * Collects every KPP row of the org. With none, it asks until one non-blank value is entered,
     * so the list returned is never empty.
     */
    private List<String> getOrgKPP(DBMS dbOld, String orgSystemName)
    throws SQLException {
        List<String> kpp = new ArrayList<String>(1);
        final String query = "SELECT KPP FROM qref_org_kpp WHERE SYSTEMNAME=?";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setString(1, orgSystemName);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        kpp.add(rs.getString("KPP"));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        while (kpp.isEmpty()) {
            String str = JOptionPane.showInputDialog(UITools.getComponentOwner(parentComponent),
                "Введите КПП организации",  "Ввод КПП", JOptionPane.WARNING_MESSAGE);
            if (str != null && str.trim().length()>0) {
                kpp.add(str);
            }
        }
        return kpp;
    }



    /**
     * Selects every local org of the old database; getOrgPropertyList offers each one for
     * confirmation.
     */
    private List<AddOrgProperty> getLocalOrgPropertyList(DBMS dbOld)
    throws Exception {
        final String query = "SELECT Org.ID,Org.SystemName,Org.Name FROM Org,LocalOrg WHERE Org.ID = LocalOrg.Org";

        PreparedStatement stmt = dbOld.prepareStatement(query);
        try {
            return getOrgPropertyList(dbOld, stmt, true);
        } finally {
            stmt.close();
        }
    }

    /**
     * External orgs in abonent groups attached to the local org, ordered by name; an org that
     * belongs to two such groups appears twice.
     */
    private List<AddOrgProperty> getExtOrgPropertyList(DBMS dbOld, int localOrgId)
    throws Exception {
        List<AddOrgProperty> result = new ArrayList<AddOrgProperty>();
        final String query =
            "SELECT Org.ID,Org.SystemName,Org.Name FROM Org," +
            " AbonentGroupOrgs AGO, AbonentGroup AG, LocalOrgAbonents LOA" +
            " WHERE Org.ID = AGO.Org AND AGO.AbonentGroup=LOA.AbonentGroup AND AG.ID=LOA.AbonentGroup AND LOA.LocalOrg=?" +
            " ORDER BY Org.Name";
        dbOld.lockConnection();
        try {
            PreparedStatement stmt = dbOld.prepareStatement(query);
            try {
                stmt.setInt(1, localOrgId);
                result.addAll(getOrgPropertyList(dbOld, stmt, false));
            } finally {
                stmt.close();
            }
        } finally {
            dbOld.releaseConnection();
        }
        return result;
    }

    /**
     * Builds one AddOrgProperty per row. Local orgs must be confirmed and get network access, INN,
     * KPP and their external orgs, and then their system name is rewritten to INN_KPP. External
     * orgs are kept only when they are SOS or in the "ИФНС" group, and they get network addresses.
     */
    private List<AddOrgProperty> getOrgPropertyList(DBMS dbOld,
        PreparedStatement stmt, boolean isLocalOrg)
    throws Exception {
        List<AddOrgProperty> orgPropertyList = new ArrayList<AddOrgProperty>(1);
        ResultSet rs = stmt.executeQuery();
        try {
            while (rs.next()) {
                AddOrgProperty orgProperty = new AddOrgProperty();
                orgProperty.setOrgName(rs.getString(3));
                if (isLocalOrg) {
                    // Any answer other than OK, including closing the dialog, skips this org.
                    if (JOptionPane.showConfirmDialog(UITools.getComponentOwner(parentComponent),
                        "Импортировать настройки организации: \"" + orgProperty.getOrgName() + "\"",
                        "Импорт настроек",
                        JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                        continue;
                    }
                }
                orgProperty.setOrgDBId(rs.getInt(1));
                orgProperty.setSystemName(rs.getString(2));
                // SOS orgs get the fixed name "Почтовый сервер" and a longer system name; the
                // marker stays in it, so the later isSOS checks still hold.
                if (isSOS(orgProperty.getSystemName())) {
                    orgProperty.setOrgName("Почтовый сервер");
                }
                if (isSOS(orgProperty.getSystemName())) {
                    orgProperty.setSystemName(orgProperty.getSystemName() + orgProperty.getRegionCode());
                }
                // Local orgs are always kept; an external org is kept when it is SOS or when
                // isAddExternalOrg finds it in the "ИФНС" group.
                if (isLocalOrg || isSOS(orgProperty.getSystemName()) ||
                    isAddExternalOrg(dbOld, orgProperty.getOrgDBId())) {
                    orgProperty.setSignKeyList(getSignKeyListByOrg(dbOld, orgProperty.getOrgDBId()));
                    orgProperty.setCryptoKeyList(getCryptoKeyListByOrg(dbOld, orgProperty.getOrgDBId()));
                    if (isLocalOrg) {
                        Map<String, AccessContext> networkAceses = getNetworkAcess(orgProperty.getSystemName(),
                            dbOld);
                        // When both transports exist, the MNSJavaMailTransport address wins
                        // because it is set second.
                        if (networkAceses.get("MNSSMTPPriretecReport") != null) {
                            orgProperty.setEmail(
                                ((JavaMailAccessContext)networkAceses.get("MNSSMTPPriretecReport")).getAddress());
                        }
                        if (networkAceses.get("MNSJavaMailTransport") != null) {
                            orgProperty.setEmail(
                                ((JavaMailAccessContext)networkAceses.get("MNSJavaMailTransport")).getAddress());
                        }
                        orgProperty.setNetworkAccess(networkAceses);
                    } else {
                        // The addresses of a SOS org are read from the old org whose system name
                        // is exactly "SOS"; other orgs use their own system name.
                        if (isSOS(orgProperty.getSystemName())) {
                            orgProperty.setNetworkAddress(getNetworkAddress("SOS", dbOld));
                        } else {
                            orgProperty.setNetworkAddress(getNetworkAddress(orgProperty.getSystemName(), dbOld));
                        }
                    }
                    if (isLocalOrg) {
                        orgProperty.setInn(getOrgInn(dbOld, orgProperty.getSystemName()));
                        orgProperty.setKpp(getOrgKPP(dbOld, orgProperty.getSystemName()));
                        List<AddOrgProperty> extOrgProperty = getExtOrgPropertyList(dbOld,
                            orgProperty.getOrgDBId());
                        // Each non-SOS external org sets regCode, taxCode and the SOS code, so the
                        // last one wins: "7701" gives regCode "77" and taxCode "7701". A system
                        // name shorter than two characters throws StringIndexOutOfBoundsException.
                        for (AddOrgProperty addOrgProperty : extOrgProperty) {
                            if (!isSOS(addOrgProperty.getSystemName())) {
                                regCode = addOrgProperty.getSystemName().substring(0, 2);
                                orgProperty.setTaxCode(addOrgProperty.getSystemName());
                                orgProperty.setSOSCode(regCode);
                                addOrgProperty.setRegionCode(regCode);
                            }
                        }
                        orgProperty.setExtOrgProperty(extOrgProperty);
                        // Must follow the INN and KPP reads, because the new name is built from
                        // them; the queries above that need the old system name have all run by
                        // this point.
                        orgProperty.setSystemName(getLocalOrgSystemName(orgProperty));
                        String eMail = orgProperty.getEmail();
                        if (eMail != null) {
                            // The email is upper-cased for the ChangeOrgMail lookups; orgId
                            // becomes "" when getOrgId gives null, and the email is replaced only
                            // when getEmail gives a value.
                            orgProperty.setOrgId(ChangeOrgMail.getOrgId(eMail.toUpperCase()) != null
                                                 ? ChangeOrgMail.getOrgId(eMail.toUpperCase()) : "");
                            if (ChangeOrgMail.getEmail(eMail.toUpperCase()) != null)
                            	orgProperty.setEmail(ChangeOrgMail.getEmail(eMail.toUpperCase()));
                        }
                    }
                    orgProperty.setLocalOrg(isLocalOrg);
                    orgPropertyList.add(orgProperty);
                }
            }
        } finally {
            rs.close();
        }
        return orgPropertyList;
    }


    /**
     * Возвращает системное имя локальной организации в виде ИНН_КПП
     *
     * @param orgProperty AddOrgProperty
     * @return String
     */
    public String getLocalOrgSystemName(AddOrgProperty orgProperty) {
        final String kpp = orgProperty.getKpp().isEmpty() ? "" : orgProperty.getKpp().get(0);
        return orgProperty.getInn() + "_" + kpp;
    }


    /**
     * Maps each transport type name to the org's address; a type with several addresses keeps the
     * last row read.
     */
    private Map<String, String> getNetworkAddress(String orgSystemName, DBMS dbOld)
    throws SQLException {
        Map<String, String> networkAddress = new HashMap<String, String>(1);
        final String query =
            "SELECT TransportNetwork.TypeName , NetworkAddress.Address" +
            " FROM Org INNER JOIN (TransportNetwork INNER JOIN NetworkAddress ON TransportNetwork.ID =" +
            " NetworkAddress.Network) ON Org.ID = NetworkAddress.Org WHERE (((Org.SystemName)=?))";
        PreparedStatement stmt = dbOld.prepareStatement(query);
        try {
            stmt.setString(1, orgSystemName);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    networkAddress.put(rs.getString(1), rs.getString(2));
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return networkAddress;
    }

    /**
     * Reads each NetworkAccess.Config blob as a serialized AccessContext, keyed by transport type
     * name. The stream resolves only the classes and proxy interfaces that
     * isAccessContextClassName accepts. A rejected class raises InvalidClassException, which, like
     * other IOExceptions and ClassNotFoundException, is logged and skips that row; a decoded
     * object that is not an AccessContext throws ClassCastException, which is not caught here.
     */
    private Map<String, AccessContext> getNetworkAcess(String orgSystemName, DBMS dbOld)
    throws Exception {
        Map<String, AccessContext> networkAccess = new HashMap<String, AccessContext>(1);
        final String query = "SELECT TransportNetwork.TypeName, NetworkAccess.Config, Org.SystemName FROM " +
                             "TransportNetwork INNER JOIN (Org INNER JOIN NetworkAccess ON Org.ID = " +
                             "NetworkAccess.LocalOrg) ON TransportNetwork.ID = NetworkAccess.Network WHERE (((Org.SystemName)=?))";
        PreparedStatement stmt = dbOld.prepareStatement(query);
        try {
            stmt.setString(1, orgSystemName);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    try {
                        final String typeName = rs.getString(1);
                        ByteArrayInputStream bais = new ByteArrayInputStream(dbOld.getByteArray(rs, 2));
                        ObjectInputStream ois = new ObjectInputStream(bais) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                                if (!isAccessContextClassName(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(),
                                        "Недопустимый класс в настройках доступа");
                                }
                                return super.resolveClass(desc);
                            }

                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces)
                                throws IOException, ClassNotFoundException {
                                // Every interface of a proxy must pass the check; one rejected
                                // name stops the whole row.
                                for (String name : interfaces) {
                                    if (!isAccessContextClassName(name)) {
                                        throw new InvalidClassException(name,
                                            "Недопустимый класс в настройках доступа");
                                    }
                                }
                                return super.resolveProxyClass(interfaces);
                            }
                        };
                        final AccessContext context = (AccessContext) ois.readObject();
                        networkAccess.put(typeName, context);
                    } catch (IOException ex) {
                        Log.error("Ошибка чтения настроек доступа", ex);
                    } catch (ClassNotFoundException ex) {
                        Log.error("Ошибка чтения настроек доступа", ex);
                    }
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return networkAccess;

    }

    /**
     * Decides which serialized class names getNetworkAcess may resolve: only names starting with
     * "java.", "com.priretec." or "ru.priretec.". Array descriptors lose their leading "[" characters
     * first, so "[[Lcom.priretec.X;" is checked as "com.priretec.X". A one-letter remainder such as
     * "[B" is a primitive array and is accepted as is.
     */
    private static boolean isAccessContextClassName(String name) {
        String n = name;
        boolean isArray = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.") || n.startsWith("com.priretec.") || n.startsWith("ru.priretec.");
    }

    /**
     * True when the org belongs to the abonent group named "ИФНС" that has the highest ID; other
     * groups with that name are not checked. The dbId parameter is the old database.
     */
    private boolean isAddExternalOrg(DBMS dbId, int orgDBId)
    throws SQLException {
        final String query =
            "SELECT * FROM AbonentGroupOrgs WHERE AbonentGroupOrgs.Org = ? " +
            "AND AbonentGroupOrgs.AbonentGroup IN (SELECT MAX(ID) FROM AbonentGroup WHERE Name=?)";
        PreparedStatement stmt = dbId.prepareStatement(query);
        try {
            stmt.setInt(1, orgDBId);
            stmt.setString(2, "ИФНС");
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    return true;
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return false;
    }


    /**
     * Clears the org's rules when enabled, writes a copy of Nalog/rulesSetup.xml with orgName set
     * to the system name, and runs UpdateRules on it through a Project whose database bean is the
     * current DBMS and whose properties are the session config.
     */
    public void addRules(String orgSystemName)
    throws Exception {
        clearRules(orgSystemName);
        final File ruleSetupXmlFile = getRuleSetupFile(new File("Nalog", "rulesSetup.xml"),
            orgSystemName);
        UpdateRules updateRules = new UpdateRules();
        Project project = new Project();
        project.setUserBean("courier.database", DBMS.getSystemDBMS());
        try {
            // setUpdateProperties is found by reflection; any failure only logs the stack trace,
            // and the properties are still copied one by one below.
            final Method m = project.getClass().
            getDeclaredMethod("setUpdateProperties",
                ConfigProp.class);
            m.invoke(project,Session.getSession().getConfig());
        } catch (Exception ex) {
        	Msg.logStackTrace(ex);
        }
        Iterator<Map.Entry<Object,Object>> it =
        	Session.getSession().getConfig().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = it.next();
            // Every config key and value is cast to String; an entry of another type throws
            // ClassCastException.
            final String userPropertyName = (String) entry.getKey();
            final String userPropertyValue = (String) entry.getValue();
            project.setProperty(userPropertyName, userPropertyValue);
        }
        // upgrade.dir points at the Tmp folder, so UpdateRules finds the localized copy by its
        // file name.
        project.setProperty("upgrade.dir", ruleSetupXmlFile.getParentFile().getAbsolutePath());
        updateRules.setProject(project);
        updateRules.setFilename("rulesSetup.xml");
        updateRules.execute();

    }


    /**
     * Локализация файла с настройками добавляемых правил обработки
     * @param from File
     * @param orgSystemName String
     * @return File
     * @throws Exception
     */
    private File getRuleSetupFile(File from, String orgSystemName)
    throws Exception {
        // Copies the file into Tmp under the same name, replacing an older copy, and marks it for
        // deletion when the JVM exits, which showEndMessage brings about.
        final File to = new File("Tmp", from.getName());
        if (to.exists()) {
            to.delete();
        }
        CFile.copyFile(from, to);
        setOrgNameToXML(to, orgSystemName);
        to.deleteOnExit();
        return to;
    }

    /**
     * Sets the orgName attribute on every "add" element and saves the document in Windows-1251;
     * with no such element the file is left as it was copied.
     */
    private void setOrgNameToXML(File xml_file, String orgSystemName)
    throws Exception {
        Document document = DOMTools.createDocument(false, xml_file);
        NodeList entries = document.getElementsByTagName("add");
        if (entries.getLength() == 0) {
            return;
        }
        for (int i = 0; i < entries.getLength(); i++) {
            final Node element = entries.item(i);
            Element el = (Element)element;
            el.setAttribute("orgName", orgSystemName);
        }
        OutputStream outputStream = new FileOutputStream(xml_file);
        try {
            DOMTools.save(document, outputStream, "Windows-1251");
        } finally {
            outputStream.close();
        }
    }

    /**
     * Deletes the RuleDoc rows whose FolderBefore is a folder of the org with this system name;
     * does nothing when MNS.WriteRule is false.
     */
    public void clearRules(String orgSystemName)
    throws Exception {
        if (!isClearRule) {
            return;
        }
        DBMS dbms = DBMS.getSystemDBMS();
        String query = "DELETE FROM RuleDoc WHERE FolderBefore IN ( SELECT ID FROM Folder" +
                " WHERE LocalOrg = (SELECT ID FROM Org WHERE SystemName = ?))";
        PreparedStatement stmt = dbms.prepareStatement(query);
        try {
            stmt.setString(1, orgSystemName);
            stmt.executeUpdate();
            stmt.close();
        } finally {
            stmt.close();
        }
    }

    /**
     * Deletes every NetworkAccess row of the local org with DB ID dbid, without opening a
     * transaction.
     */
    public void deleteNetworkAccess(int dbid)
    throws Exception {
        DBMS dbms = DBMS.getSystemDBMS();
        String query = "DELETE FROM NetworkAccess WHERE LocalOrg=?";
        PreparedStatement stmt = dbms.prepareStatement(query);
        try {
            stmt.setInt(1, dbid);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Deletes every NetworkAddress row of the org with DB ID dbid inside its own transaction.
     */
    public void deleteNetworkAddress(int dbid)
    throws Exception {
        DBMS db = DBMS.getSystemDBMS();
        String query = "DELETE FROM NetworkAddress WHERE Org=?";
        db.openTransaction();
        try {
            PreparedStatement stmt = db.prepareStatement(query);
            try {
                stmt.setInt(1, dbid);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    /**
     * Opens a separate DBMS for the old database from its config file; closeDB must be called to
     * close the connection.
     */
    private DBMS openDB(File fileConfigDatabase)
    throws Exception {
        DBMS dbArchive = new DBMS(new ConfigProp(fileConfigDatabase));
        dbArchive.openConnection();
        return dbArchive;
    }

    /**
     * Accepts null. Errors while closing are logged and swallowed, so an exception from the import
     * itself is the one that propagates.
     */
    private void closeDB(DBMS dbArchive) {
        if (dbArchive != null) {
            try {
                dbArchive.closeConnection();
            } catch (Exception ex) {
                Log.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Opens a chooser at defaultPath that shows directories and files named fileName, and returns
     * the selected file, or null when the dialog is not approved.
     */
    protected File getFile(String title, String fileName)
    throws Exception {
        String prof_dir = defaultPath;
        File file = null;
        AdvancedFileChooser chooser = new AdvancedFileChooser(prof_dir);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new CourierCFGFileFilter(fileName, "файл " + fileName));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(UITools.getComponentOwner(parentComponent)) ==
            JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
        }
        chooser.cancelSelection();
        return file;
    }


    /**
     * Shows directories and files whose name equals filterFileName, ignoring case; a null or empty
     * name shows every file.
     */
    private class CourierCFGFileFilter extends FileFilter {
        private String filterFileName;
        private String desc;

        public CourierCFGFileFilter(String filterFileName, String desc) {
            this.filterFileName = filterFileName;
            this.desc = desc;
        }

        public boolean accept(File f) {
            if (f.isDirectory() || filterFileName == null || filterFileName.length() == 0) {
                return true;
            }
            String fname = f.getName().toUpperCase();
            return fname.equalsIgnoreCase(filterFileName);
        }

        public String getDescription() {
            return desc;
        }

    }


    /**
     * Holder for one org read from the old database, filled by getOrgPropertyList and consumed by
     * addLocalOrg and addExternalOrg; local orgs carry their external orgs in extOrgProperty.
     */
    public class AddOrgProperty {
        private int orgDBId;
        /**
         * Starts as the old system name; for SOS orgs it is extended, and for local orgs it is
         * replaced by INN_KPP, the name used in the current database.
         */
        private String orgSystemName;
        private String orgId;
        private String orgName;
        private String inn;
        /**
         * Set only for local orgs; never empty after getOrgKPP.
         */
        private List<String> kpp;
        private List<KeyProperty> signKeyList;
        private List<KeyProperty> cryptoKeyList;
        private boolean isLocalOrg;
        /**
         * External orgs of a local org; null for an external org.
         */
        private List<AddOrgProperty> extOrgProperty;
        /**
         * Transport type name to old access context, for local orgs only.
         */
        private Map<String, AccessContext> networkAccess;
        /**
         * Transport type name to address, for external orgs only.
         */
        private Map<String, String> networkAddress;
        private String email;
        /**
         * System name of the last non-SOS external org; used for the "ФНС" group name and for the
         * SOS external org's new system name.
         */
        private String taxCode;
        private String userPost;
        private String passPost;
        /**
         * Set on non-SOS external orgs to the two-character region code taken from their system
         * name.
         */
        private String regionCode;
        private String pop3Port;
        private String smtpPort;
        private String smtpPop3;
        private String sosCode;

        AddOrgProperty() {
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setOrgDBId(int orgDBId) {
            this.orgDBId = orgDBId;
        }

        public void setSystemName(String orgSystemName) {
            this.orgSystemName = orgSystemName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public int getOrgDBId() {
            return orgDBId;
        }

        public String getSystemName() {
            return orgSystemName;
        }

        public String getOrgName() {
            return orgName;
        }


        public void setInn(String inn) {
            this.inn = inn;
        }

        public String getInn() {
            return inn;
        }

        public void setKpp(List<String> kpp) {
            this.kpp = kpp;
        }

        public List<String> getKpp() {
            return kpp;
        }

        public void setSignKeyList(List<KeyProperty> signKeyList) {
            this.signKeyList = signKeyList;
        }

        public List<KeyProperty> getSignKeyList() {
            return signKeyList;
        }

        public void setCryptoKeyList(List<KeyProperty> cryptoKeyList) {
            this.cryptoKeyList = cryptoKeyList;
        }

        public List<KeyProperty> getCryptoKeyList() {
            return cryptoKeyList;
        }

        public void setLocalOrg(boolean isLocalOrg) {
            this.isLocalOrg = isLocalOrg;
        }

        public boolean isLocalOrg() {
            return isLocalOrg;
        }

        public void setExtOrgProperty(List<AddOrgProperty> extOrgProperty) {
            this.extOrgProperty = extOrgProperty;
        }


        public List<AddOrgProperty> getExtOrgProperty() {
            return extOrgProperty;
        }

        public void setNetworkAccess(Map<String, AccessContext> networkAccess) {
            this.networkAccess = networkAccess;
        }

        public Map<String, AccessContext> getNetworkAccess() {
            return networkAccess;
        }

        public void setNetworkAddress(Map<String, String> networkAddress) {
            this.networkAddress = networkAddress;
        }

        public Map<String, String> getNetworkAddress() {
            return networkAddress;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }

        public void setTaxCode(String taxCode) {
            this.taxCode = taxCode;
        }

        public String getTaxCode() {
            return taxCode;
        }

        public void setSOSCode(String sosCode) {
            this.sosCode = sosCode;
        }

        public String getSOSCode() {
            return sosCode;
        }

        public void setUserPost(String userPost) {
            this.userPost = userPost;
        }

        public String getUserPost() {
            return userPost;
        }

        public void setPassPost(String passPost) {
            this.passPost = passPost;
        }

        public String getPassPost() {
            return passPost;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setPop3Port(String pop3Port) {
            this.pop3Port = pop3Port;
        }

        public String getPop3Port() {
            return pop3Port;
        }

        public void setSmtpPort(String smtpPort) {
            this.smtpPort = smtpPort;
        }

        public String getSmtpPort() {
            return smtpPort;
        }

        public void setSmtpPop3(String smtpPop3) {
            this.smtpPop3 = smtpPop3;
        }

        public String getSmtpPop3() {
            return smtpPop3;
        }

    }

    /**
     * Holder for one old sign or crypto key; publicKeyRef serves as the keystore alias, and
     * keyDBId is compared with users' sign rights.
     */
    public class KeyProperty {
        private int keyDBId;
        private String keyName;
        private String publicKeyRef;
        private String privateKeyRef;
        /**
         * Sign level name for sign keys, CryptoKey's SystemName for crypto keys, as getKeyList
         * reads column 5 for both.
         */
        private String keyLevel;

        public KeyProperty() {
        }

        public void setKeyDBId(int keyDBId) {
            this.keyDBId = keyDBId;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public void setPublicKeyRef(String publicKeyRef) {
            this.publicKeyRef = publicKeyRef;
        }

        public void setPrivateKeyRef(String privateKeyRef) {
            this.privateKeyRef = privateKeyRef;
        }

        public int getKeyDBId() {
            return keyDBId;
        }

        public String getKeyName() {
            return keyName;
        }

        public String getPublicKeyRef() {
            return publicKeyRef;
        }

        public String getPrivateKeyRef() {
            return privateKeyRef;
        }

        public String getKeyLevel() {
            return keyLevel;
        }

        public void setKeyLevel(String keyLevel) {
            this.keyLevel = keyLevel;
        }

    }

    /**
     * Holder for one old user: dbId is the old ID used by the rights queries, and user is an
     * unsaved User built from the old row, matched by login name in addUser and setSignKey.
     */
    public class UserInfo {
        private int dbId;
        /**
         * Old DB IDs of the sign keys this user may use; empty when the old database has none.
         */
        private List<Integer> signRight;
        private List<Integer> localOrgAccess;
        private User user;

        public int getDbId() {
            return dbId;
        }

        public void setDBId(int dbId) {
            this.dbId = dbId;
        }

        public void setSignRight(List<Integer> signRight) {
            this.signRight = signRight;
        }

        public List<Integer> getSignRight() {
            return signRight;
        }

        public void setLocalOrgAccess(List<Integer> localOrgAccess) {
            this.localOrgAccess = localOrgAccess;
        }

        public List<Integer> getLocalOrgAccess() {
            return localOrgAccess;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }

}
