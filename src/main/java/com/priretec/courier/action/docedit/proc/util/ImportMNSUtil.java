/*
 * Static helpers that fill a document with tax agency, mail server and certificate data.
 * Certificates are looked up in the "MSCertKeyStore" key store; one overload falls back to the
 * file store Nalog/cert.sst, loaded once into a static map, and copies any match into the system
 * store. Agencies are read from the TAX_AGENCY table of an Access database opened over ODBC with
 * settings from Config/MSACC97.CFG. Mail settings come from an INI-style file, grouped by section.
 */
package com.priretec.courier.action.docedit.proc.util;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.update.tasks.AddKeys;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ru.priretec.core.Log;

public class ImportMNSUtil {

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static File sstStoreFile = new File("Nalog", "cert.sst");
    /**
     * Stays null until the first fallback lookup, then is never rebuilt. Keys are the ids from
     * getID.
     */
    private static HashMap<String, MSCertificate> sstStore = null;

    /**
     * Writes to the last row, so the caller must add the row first. Any key store failure is
     * swallowed and treated as a missing certificate.
     */
    public static void addCertInfo(IDocTable taxDocTable, String certId) {
        MSCertificate cert = null;
        try {
            KeyStore store = KeyStore.getInstance("MSCertKeyStore");
            store.load(null);
            cert = (MSCertificate) store.getCertificate(certId);
        } catch (Exception e) {
        }

        if (cert != null) {
            taxDocTable.setValue(cert.getID(), taxDocTable.getRowCount() - 1, "CERT_ID");
            taxDocTable.setValue(CommonCryptoUtil.getCertIssuer(cert), taxDocTable.getRowCount() - 1, "CERT_NAME");
        } else {
            taxDocTable.setValue("", taxDocTable.getRowCount() - 1, "CERT_ID");
            taxDocTable.setValue("Отсутствует сертификат в хранилище", taxDocTable.getRowCount() - 1, "CERT_NAME");
        }
    }

    /**
     * Same as the two-argument form, but also tries the SST file store. When signType is null,
     * SIGN_VAR is left untouched.
     */
    public static void addCertInfo(IDocTable taxDocTable, String certId, String signType) {
        MSCertificate cert = null;
        try {
            KeyStore store = KeyStore.getInstance("MSCertKeyStore");
            store.load(null);
            cert = (MSCertificate) store.getCertificate(certId);
        } catch (Exception e) {
        }

        if (cert == null) {
            cert = getMSCertBySSTFile(certId);
        }

        if (cert != null) {
            taxDocTable.setValue(cert.getID(), taxDocTable.getRowCount() - 1, "CERT_ID");
            taxDocTable.setValue(CommonCryptoUtil.getCertIssuer(cert), taxDocTable.getRowCount() - 1, "CERT_NAME");
            if (signType != null) {
                taxDocTable.setValue(signType, taxDocTable.getRowCount() - 1, "SIGN_VAR");
            }
        } else {
            taxDocTable.setValue("", taxDocTable.getRowCount() - 1, "CERT_ID");
            taxDocTable.setValue("Отсутствует сертификат в хранилище", taxDocTable.getRowCount() - 1, "CERT_NAME");
            if (signType != null) {
                taxDocTable.setValue("", taxDocTable.getRowCount() - 1, "SIGN_VAR");
            }
        }
    }

    /**
     * certId must not be null, because it is upper-cased before the lookup.
     */
    private static MSCertificate getMSCertBySSTFile(String certId) {
        if (sstStore == null) {
            initSStStore();
        }
        MSCertificate mSCertificate = sstStore.get(certId.toUpperCase());
        // A found certificate is passed to AddKeys.addCertificateToStore; a null result skips this
        // step.
        addCertToSystemStore(mSCertificate);
        return mSCertificate;
    }

    private static void addCertToSystemStore(MSCertificate mSCertificate) {
        if (mSCertificate == null) {
            return;
        }
        new AddKeys().addCertificateToStore(mSCertificate, true);
    }

    private static void initSStStore() {
        // The map is created before reading, so a failed read leaves it empty but non-null, and
        // the file is not read again.
        sstStore = new HashMap<String, MSCertificate>(1);

        try {
            for (MSCertificate mSCertificate : MSCertificateStore.openFileStore(null, sstStoreFile, false, true).getCertificateList()) {
                sstStore.put(mSCertificate.getID(), mSCertificate);
        }
        } catch (Exception e) {
            Log.error("Ошибка чтения файлового хранилища сертификатов " + sstStoreFile, e);
        }
    }

    public static void reloadMSCertificateStore() {
        // Calls reload on every store that openStores returns.
        for (MSCertificateStore mSCertificateStore :  MSCertificateStore.openStores()) {
            mSCertificateStore.reload();
        }
    }

    public static String getRegionCode(DocContent docContent) {
        return getDocFieldValue(docContent, "REGIONCODE");
    }

    private static String getDocFieldValue(DocContent docContent, String fieldName) {
        return docContent.getField(fieldName).getValue();
    }

    /**
     * Returns one map per kept TAX_AGENCY row, from column name to string value. Any failure is
     * logged and rethrown wrapped in a new Exception.
     */
    public static List<Map<String, String>> getTaxInfo(String baseName, String basePath, String regionCode, boolean isOneWindow, String taxCode) throws Exception {

        List<Map<String, String>> taxInfo = new ArrayList<Map<String, String>>(1);
        Properties info = new Properties();
        try {
            FileInputStream cfgIn = new FileInputStream(new File("Config", "MSACC97.CFG"));
            try {
                info.load(cfgIn);
            } finally {
                cfgIn.close();
            }
            // Overrides the loaded config so the database is basePath/baseName.mdb; for example
            // basePath "db" and baseName "tax" give DBQ=<absolute>/db/tax.mdb.
            info.setProperty("Database.DatabaseName", baseName);
            info.setProperty("priretec.user.dir", new File(basePath).getAbsolutePath());
            info.setProperty("Database.DataURL",
                    "jdbc:odbc:;" +
                    "DRIVER={Microsoft Access Driver (*.mdb)};" +
                    "READONLY=false;DBQ=" + new File(basePath, baseName + ".mdb").getAbsolutePath());

            DBMS dbms = new DBMS(info);
            dbms.openConnection();
            // The lock is paired with releaseConnection in the finally below, which runs before
            // the connection closes.
            dbms.lockConnection();
            try {
            String query = "SELECT * FROM TAX_AGENCY";
            // In one-window mode only rows with TA_CODE equal to taxCode are read; otherwise all
            // rows are read and filtered by region below.
            if (isOneWindow) {
                query += "  WHERE TA_CODE=?";
            }
            PreparedStatement stmt = dbms.prepareStatement(query);
            if (isOneWindow) {
                stmt.setString(1, taxCode);
            }
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        int columnCount = rs.getMetaData().getColumnCount();
                        Map<String, String> currentTaxInfo = new HashMap<String, String>(1);
                        // Columns are read from last to first, so if two columns share a name, the
                        // lower-indexed one is written last and its value is kept.
                        while (columnCount > 0) {
                            currentTaxInfo.put(rs.getMetaData().getColumnName(columnCount), rs.getString(rs.getMetaData().getColumnName(columnCount)));
                        columnCount--;
                        }
                        // Rows are kept when the first two characters of the padded TA_CODE equal
                        // regionCode. One-window mode skips this check.
                        if (!isOneWindow && !getTaxCode(currentTaxInfo.get("TA_CODE")).substring(0, 2).equals(regionCode)) {
                            continue;
                        }
                        taxInfo.add(currentTaxInfo);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
                }
            } finally {
                dbms.releaseConnection();
                dbms.closeConnection();
            }
            return taxInfo;
        } catch (Exception e) {
            Log.error(e.getLocalizedMessage(), e);
            throw new Exception(e);
        }
    }

    public static String getTaxCode(DocContent docContent) {
        return getDocFieldValue(docContent, "TAXCODE");
    }

    /**
     * Calls StringTools.padLeft with width 4 and fill character '0'.
     */
    public static String getTaxCode(String taxCode) {
        return StringTools.padLeft(taxCode, 4, '0');
    }

    /**
     * Adds one row to each table for every agency. cert_taxtable's CODE uses taxDocTable's last
     * row index, so both tables must grow in step.
     */
    public static void addTaxOrgPropertyToDocTable(List<Map<String, String>> taxInfo, IDocTable taxDocTable, IDocTable cert_taxtable) {
        for (Map<String, String> taxInfoParam : taxInfo) {
            taxDocTable.addRow();
            taxDocTable.setValue(taxInfoParam.get("TA_CODE"), taxDocTable.getRowCount() - 1, "TA_CODE");
            taxDocTable.setValue(taxInfoParam.get("TA_NAME"), taxDocTable.getRowCount() - 1, "TA_NAME");
            taxDocTable.setValue(taxInfoParam.get("TA_EMAIL"), taxDocTable.getRowCount() - 1, "TA_EMAIL");
            addCertInfo(taxDocTable, taxInfoParam.get("TA_CERT"), null);

            cert_taxtable.addRow();
            cert_taxtable.setValue(taxInfoParam.get("TA_CODE"), taxDocTable.getRowCount() - 1, "CODE");
            addCertInfo(cert_taxtable, taxInfoParam.get("TA_CERT"), null);
        }
    }

    /**
     * A line holding both "[" and "]" becomes the current section, kept as written, brackets
     * included. Keys before any section go under "", lines without "=" are skipped, and a repeated
     * key keeps its last value. On error a message box is shown and the map read so far is
     * returned.
     */
    public static Map<String, Map<String, String>> readIniFile(File file) {
        BufferedReader br = null;
        Map<String,Map<String, String>> prop_file = new HashMap<String,Map<String, String>>(1);
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            try {
                String line;
                String paramName = "";

                while ((line = br.readLine()) != null) {
                    if (line.indexOf("[") != -1 && line.indexOf("]") != -1) {
                        paramName = line;
                        continue;
                    }
                    if (line.indexOf("=") == -1) {
                        continue;
                    }
                    Map<String, String> paramType = new HashMap<String, String>(1);
                    if (prop_file.containsKey(paramName)) {
                        paramType = prop_file.get(paramName);
                    }
                    // Splits at the last "=": "Smtp = a=b" gives key "SMTP = A" (upper-cased,
                    // trimmed) and the untrimmed value "b".
                    paramType.put(line.substring(0, line.lastIndexOf("=")).toUpperCase().trim(), line.substring(line.lastIndexOf("=") + 1));
                    prop_file.put(paramName, paramType);
                }
            } finally {
                br.close();
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage("Ошибка чтения файла: " + file, ex);
        }

        return prop_file;
    }

    /**
     * isAutorisation is always set to "false". isSMTPPOP3Transport is set to "true" only when
     * POSTSERV is non-empty and is otherwise left as it was. certsos is emptied and gets one row
     * for the server certificate.
     */
    public static void addPostOrgPropertyToDocTable(DocContent docContent, Map<String, String> postInfo) {
        setValue(docContent, "PSEMAIL", postInfo.get("PSEMAIL"));
        setValue(docContent, "POP3POST", postInfo.get("POP3POST"));
        setValue(docContent, "SMTPPOST", postInfo.get("SMTPPOST"));
        setValue(docContent, "POSTSERV", postInfo.get("POSTSERV"));
        setValue(docContent, "isAutorisation", "false");
        if (postInfo.get("POSTSERV") != null && postInfo.get("POSTSERV").length() > 0) {
            setValue(docContent, "isSMTPPOP3Transport", "true");
        }
        IDocTable sosDocTable = docContent.getTable("certsos");

        clearTable(sosDocTable);
        sosDocTable.addRow();
        addCertInfo(sosDocTable, postInfo.get("CERSOS"), "Почтовый сервер");
    }

    public static Map<String, String> getPostInfo(Map<String, Map<String, String>> post_prop, String regionCode) {
        // The key must match the section line exactly: region "05" gives "[POSTINFO05]". A missing
        // section returns null.
        return post_prop.get(new StringBuilder().append("[POSTINFO").append(regionCode).append("]").toString());
    }

    public static void clearTable(IDocTable docTable) {
        // Removes rows from last to first, so removals don't shift the rows still to be removed.
        for (int i = docTable.getRowCount() - 1; i >= 0; i--) {
            docTable.removeRow(i);
        }
    }

    private static void setValue(DocContent docContent, String fieldName, String value) {
        docContent.getField(fieldName).setValue(value);
    }

    /**
     * Throws when the section key is missing. A missing keyValue within a present section returns
     * null.
     */
    public static String getParams(Map<String, Map<String, String>> privateIniMap, String key, String keyValue) throws Exception {
        Map<String, String> key_param = privateIniMap.get(key);
        if (key_param == null) {
            throw new Exception(new StringBuilder().append("Отсутствует параметр ").append(key).append(",").append(keyValue).toString());
        }
        return privateIniMap.get(key).get(keyValue);
    }

    public static boolean isOneWindow(DocContent docContent) {
        // Returns false for a null document. Otherwise the field value must be exactly "1".
        return (docContent != null) && (docContent.getField("ISONEWINDOWS").getValue().equals("1"));
    }
}
