/*
 * Keeps a per-document-type, per-organization, per-year counter in table MNS_FILE_NAME_COUNT. The
 * constructor reads the stored value once, under a locked system connection, and records whether a
 * row exists. getCount returns that in-memory value. setCount raises it by one and writes it back,
 * with INSERT for a new row and UPDATE afterwards. A caller therefore constructs the object first
 * and then alternates getCount and setCount; the table is not read again after construction.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import ru.priretec.core.Log;

/** счетчик имен файлов, хранимый в таблице MNS_FILE_NAME_COUNT */
public class AttachCount
  {
  /** параметр - тип документ */
  public String docType;
  /**
   * параметр - код организации
   */
  public String docOrg;
  /** пераметр - год */
  public String year;
  /** обновляемая или новая запись */
  public boolean update;
  /**
   * значение счетчика
   */
  public int count;
  /** запрос на выборку данных из таблицы MNS_FILE_NAME_COUNT */
  public static String QWERY_SELECT = "SELECT " +
                                                 "Count " +
                                                 "FROM MNS_FILE_NAME_COUNT " +
                                                 "WHERE " +
                                                 "DocType=? " +
                                                 "AND OrgSystemName=? " +
                                                 "AND Year=?";
    /** запрос на создание записи в таблице MNS_FILE_NAME_COUNT */
  public static String QWERY_INSERT = "INSERT INTO MNS_FILE_NAME_COUNT " +
                                                      "(  DocType, " +
                                                      "OrgSystemName, " +
                                                      "[Year], " +
                                                      "[Count]) " +
                                                      "VALUES " +
                                                      "(?,?,?,?)";
  /** запрос на обновление записи в таблице MNS_FILE_NAME_COUNT */
  public static String QWERY_UPDATE = "UPDATE MNS_FILE_NAME_COUNT SET " +
                                                      "[Count]=? " +
                                                      "WHERE " +
                                                      "DocType=? " +
                                                      "AND OrgSystemName=? " +
                                                      "AND [Year]=?";
  /**
   * конструктор класса 3 парамметра
   * @param docType - тип документа
   * @param docOrg - код организации
   * @param year - год
   * @throws ECheckFailed - исключение при ошибке
   */
  public AttachCount(String docType, String docOrg, String year) throws ECheckFailed
    {
    this.docType = docType;
    this.docOrg = docOrg;
    this.year = year;
    // These defaults stand when no row matches, so the first setCount inserts a row with count 1.
    update = false;
    count = 0;
    DBMS db = DBMS.getSystemDBMS();
    try
      {
      // The connection stays locked for the whole select and is released in the finally block
      // below, even when preparing or executing fails.
      db.lockConnection();
      try
        {
        PreparedStatement stmt = db.prepareStatement(QWERY_SELECT);
        try
          {
          stmt.setString(1, this.docType);
          stmt.setString(2, this.docOrg);
          stmt.setString(3, this.year);
          ResultSet rs = stmt.executeQuery();
          try
            {
            // If several rows match, the last row's Count wins; any match at all switches later
            // writes to UPDATE.
            while (rs.next())
              {
              count = rs.getInt("Count");
              update = true;
              }
            }
          finally
            {
            rs.close();
            }
          }
        finally
          {
          stmt.close();
          }
        }
      finally
        {
        db.releaseConnection();
        }
      }
    catch (Exception ex)
      {
      // Any SQL or connection error is logged and rethrown as ECheckFailed, so no half-initialized
      // counter reaches the caller.
      Log.error("Ошибка работы с MNS_FILE_NAME_COUNT", ex);
      throw new ECheckFailed(ex);
      }
    }

  public String getCount()
    {
    // Returns the cached value as decimal text, e.g. 7 becomes "7", without re-reading the table.
    return Integer.toString(count);
    }

  public void setCount() throws ECheckFailed
    {
    // The increment comes before the write. A new counter goes 0 to 1 and is inserted; a stored 5
    // becomes 6 and is updated. If the write throws, the in-memory value keeps the increment.
    count++;
    DBMS db = DBMS.getSystemDBMS();
    try
      {
      // The two statements bind their parameters in different orders: UPDATE takes the count
      // first, INSERT takes it last. The branches below must match the statement chosen here.
      PreparedStatement stmt = update ? db.prepareStatement(QWERY_UPDATE) : db.prepareStatement(QWERY_INSERT);
      try
        {
        if (update)//если обновляется запись
          {
          stmt.setInt(1, count);
          stmt.setString(2, docType);
          stmt.setString(3, docOrg);
          stmt.setString(4, year);
          }
        else
          {
          stmt.setString(1, docType);
          stmt.setString(2, docOrg);
          stmt.setString(3, year);
          stmt.setInt(4, count);
          }
        stmt.executeUpdate();//выполняем
        // запись теперь существует, далее только обновляем
        update = true;
        }
      finally
        {//закрываем запрос
        stmt.close();
        }
      }
    catch (Exception ex)
      {
      Log.error("Ошибка работы с MNS_FILE_NAME_COUNT", ex);
      throw new ECheckFailed(ex);
      }
    }
  }
