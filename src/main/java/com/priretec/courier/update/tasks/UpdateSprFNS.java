/*
 * An update task that replaces the contents of the qref_nalorg table with code-name pairs from a
 * Windows-1251 text file. The file path comes from setSrc, which must be called before execute.
 * execute checks that the file exists, deletes all rows, and inserts one row per valid "code=name"
 * line through executeQuery. It then rebuilds the Counters row for qref_nalorg from the largest
 * ID.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.util.MNSUtils;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class UpdateSprFNS extends Task {
	
	private String src;
    
    private static final String ATTR_DELETE_QUERY = "DELETE FROM qref_nalorg";
    /**
     * Each new ID is the current row count plus one. Because the table is emptied first and rows
     * go in one at a time, IDs run 1, 2, 3 and so on in file order.
     */
    private static final String ATTR_ADD_QUERY = "INSERT INTO qref_nalorg (ID, CODE, NAME) SELECT COUNT(ID)+1, ?,? FROM qref_nalorg";
    private static final String ATTR_DELIM_STR = "=";
    
    public UpdateSprFNS(){}
    
    public void setSrc(String _src) {
		this.src = _src;
	}

	@Override
    public void execute() throws UpdateException {
        DBMS db = DBMS.getSystemDBMS();
        //Читает строки из файла
        File file = new File(src);
        // A missing file stops the task before any row is deleted.
        if (!file.exists()) {
            throw new UpdateException("Не найден файл с обновлением справочника ФНС: " + src);
        }
        //Удаляем все записи справочника
        MNSUtils.executeQuery(ATTR_DELETE_QUERY);
        BufferedReader reader;
        try {
            // The delete has already run at this point, so failing to open or read the file leaves
            // the table empty or only partly filled.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Windows-1251"));
        } catch (UnsupportedEncodingException ex) {
            throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Неверная кодировка.", ex);
        } catch (FileNotFoundException ex) {
            throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Файл не найден.", ex);
        }
        //Массив аттрибутов
        Object[] args = new Object[2];
        try {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    //Разбиваем строку на токны
                    StringTokenizer st = new StringTokenizer(line, ATTR_DELIM_STR);
                    // StringTokenizer merges consecutive "=" and drops empty tokens. "7701=Name"
                    // yields two tokens and is inserted. A blank line, a line without "=", or
                    // "a=b=c" with three tokens is skipped.
                    if (st.countTokens() != 2) {
                        continue;
                    }
                    //Записываем пару код-имя
                    args[0] = st.nextToken();
                    // The same two-element array is reused for every line; only the code has its
                    // spaces removed, while the name is stored as read.
                    args[1] = st.nextToken();
                    //Убираем пробелы
                    args[0] = StringTools.removeAllSpaces((String) args[0]);
                    //Запихиваем пару код-название в БД
                    executeQuery(db, args);
                }
                //Обновляем счетчик
                MNSUtils.executeQuery("DELETE FROM Counters WHERE Name IN ('qref_nalorg')");
                // This runs after all inserts, so LastID equals MAX(ID), which is the number of
                // rows inserted.
                MNSUtils.executeQuery("INSERT INTO Counters (Name,LastID) SELECT 'qref_nalorg', MAX(ID) FROM qref_nalorg;");
            } catch (IOException ex) {
                throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Ошибка при чтении файла.", ex);
            }
        } finally {
            try {
                // The reader is closed whether the loop finishes normally or throws.
                reader.close();
            } catch (IOException ex) {
                throw new UpdateException("Ошибка при обновлениеи справочника ФНС. Ошибка при закрытии файла.", ex);
            }
        }
    }
    
    /**
     * Заносит в БД пару код-имя
     * @param db
     * @param args
     * @throws com.priretec.rupdate.pd.project.UpdateException
     */
    public void executeQuery(DBMS db, Object[] args) throws UpdateException {

        // Each call prepares, binds, runs and closes its own statement. Any SQL failure is wrapped
        // in an UpdateException, which stops the rest of the file from being loaded.
        PreparedStatement stmt = null;

        try {
            stmt = db.prepareStatement(ATTR_ADD_QUERY);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при создании соединения с БД при обновлении справочника!", ex);
        }
        try {
            // The first element is the code and the second the name; both must be Strings, or the
            // cast fails.
            stmt.setString(1, (String) args[0]);
            stmt.setString(2, (String) args[1]);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при установке значений при обновлении справочника!", ex);
        }
        try {
            stmt.execute();
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при обновлении справочника ФНС!", ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка при закрытии собединения со справочником ФНС!", ex);
                }
            }
        }
    }
}
