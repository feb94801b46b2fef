/*
 * Keeps one integer counter per document type and current organization in MNS_FILE_NAME_COUNT.
 * getCount reads the counter, and setApplicationNumber writes it by checking for a row with
 * recordIsExist and then updating or inserting through executor. setApplicationNumber stores the
 * type in the static docType field first, because the check and both writes read it from there
 * rather than from a parameter. Each database step locks the shared connection. Nested finally
 * blocks then close the result set and statement and release the lock on every exit, including an
 * early return.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.priretec.core.Log;

/**
 * Legacy counter store for file-name numbering, kept per document type and organization in
 * MNS_FILE_NAME_COUNT. Errors are logged and rethrown, so callers can tell a failure from
 * a missing row.
 */
@Deprecated
public class CountUtil {
    /**
     * Shared by recordIsExist and executor, it holds whatever type the last setApplicationNumber
     * call stored, so those helpers must be reached through that method.
     */
    static String docType;

    /**
     * Both write statements take their parameters in the same order (count, type, org), which lets
     * executor bind either one the same way; the insert always stores an empty Year.
     */
    private static String updateCount = "UPDATE MNS_FILE_NAME_COUNT SET [Count]=? WHERE DocType=? AND OrgSystemName=?";
    private static String insertCount = "INSERT INTO MNS_FILE_NAME_COUNT ([Count], DocType, OrgSystemName, [Year]) VALUES (?,?,?,'')";
    private static final DBMS db = Session.getCoreManager().getDBMS();
    static final String getCountQuery = "SELECT Count FROM MNS_FILE_NAME_COUNT WHERE DocType=? AND OrgSystemName=?";
    /**
     * Read once, when the class initializes. The counter queries read the current org again on each call.
     */
    public  static final String localOrg = Session.getSession().getCurrentOrg().getSystemName();
    /**
     * Returns -1 for an empty type and when no row exists; database errors are rethrown.
     */
    public static int getCount(String docTypeSystemName) throws Exception{
        // A null type throws NullPointerException here, before any lock is taken.
        if (docTypeSystemName.isEmpty()) return -1;
        String localOrgName = Session.getSession().getCurrentOrg().getSystemName();
        // This local shadows the static docType, so getCount leaves the shared field unchanged.
        String docType = docTypeSystemName;

        try {
            db.lockConnection();
            try {

                PreparedStatement stmt = db.prepareStatement(getCountQuery);
                try {
                    stmt.setString(1, docType);
                    stmt.setString(2, localOrgName);

                    ResultSet rs = stmt.executeQuery();
                    try {
                        // Only the first row is read, and the enclosing finally blocks still close
                        // the result set and statement and release the connection before the value
                        // is returned.
                        if (rs.next()) return rs.getInt("Count");
                    } finally {
                        rs.close();
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                db.releaseConnection();
            }
        } catch (Exception ex) {
            Log.error("Ошибка получения порядкового номера документа", ex);
            throw ex;
        }
        // Reached only when the query returned no row.
        return -1;
    }
    public static void setApplicationNumber(String docTypeSystemName, int count)throws Exception{
        if (docTypeSystemName.isEmpty()) return;
        docType = docTypeSystemName;
        // A row that already exists for the type and current org is overwritten; a new row is
        // inserted only when the check finds none for that pair.
        if  (recordIsExist())  updateCount(count);
        else  insertCount(count);

    }

    /**
     * Database errors are rethrown, so setApplicationNumber does not insert after a failed check.
     */
    private static boolean recordIsExist(){

        boolean result = false;
        try {
            db.lockConnection();
            try {

                PreparedStatement stmt = db.prepareStatement(getCountQuery);
                try {
                    stmt.setString(1, docType);
                    stmt.setString(2, Session.getSession().getCurrentOrg().getSystemName());

                    ResultSet rs = stmt.executeQuery();
                    try {
                        if (rs.next()) result = true;


                    } finally {
                        rs.close();
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                db.releaseConnection();
            }
        } catch (Exception ex) {
            Log.error("Ошибка сохранения порядкового номера документа", ex);
            throw new RuntimeException(ex);
        }
        return result;
    }

    private static void insertCount(int count){
           executor(count, insertCount);
    }

    private static void updateCount(int count){
            executor(count, updateCount);
    }

    private static void executor(int count, String queryForExecution){
                try {
            db.lockConnection();
            try {

                PreparedStatement stmt = db.prepareStatement(queryForExecution);
                try {
                    // The count is bound as text, so 7 is sent as "7".
                    stmt.setString(1, Integer.toString(count));
                    stmt.setString(2, docType);
                    stmt.setString(3, Session.getSession().getCurrentOrg().getSystemName());
                    stmt.executeUpdate();


                } finally {
                    stmt.close();
                }
            } finally {
                db.releaseConnection();
            }
        } catch (Exception ex) {
            Log.error("Ошибка сохранения порядкового номера документа", ex);
            throw new RuntimeException(ex);
        }
    }
}
