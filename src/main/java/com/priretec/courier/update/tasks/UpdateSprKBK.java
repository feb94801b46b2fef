/*
 * Replaces the whole KBK reference table qref_kbk with the contents of a Windows-1251 text file
 * whose path is set through setSrc before execute runs. execute checks that the file exists,
 * deletes every row, then reads the file line by line and passes each well-formed code=name pair
 * to executeQuery. executeQuery inserts one row per call through a freshly prepared statement.
 * Failures at each stage are wrapped in UpdateException with a message naming that stage.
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

/**
 * Обновление справочника КБК.
 */
public class UpdateSprKBK extends Task {

    private String src;

    private static final String ATTR_DELETE_QUERY =
            "DELETE FROM qref_kbk";
    /**
     * The new ID is the current row count plus one, computed inside the insert itself; because the
     * table is emptied first, the first accepted line gets ID 1, the second ID 2, and so on.
     */
    private static final String ATTR_ADD_QUERY =
            "INSERT INTO qref_kbk (ID, CODE, NAME) SELECT COUNT(ID)+1, ?,? FROM qref_kbk";
    private static final String ATTR_DELIM_STR = "=";

    public UpdateSprKBK() {
    }

    /**
     * Установка пути к файлу в котором находится обновление спарвочника КБК.
     *
     * @param _src - путь к файлу с справочником КБК.
     */
    public void setSrc(final String _src) {
        src = _src;
    }

    /**
     * Метод выполнения задачи.
     *
     * @throws UpdateException
     */
    @Override
    public void execute() throws UpdateException {
        DBMS db = DBMS.getSystemDBMS();

        // открываем файл
        File file = new File(src);
        if (!file.exists()) {
            throw new UpdateException("Не найден файл с обновлением справочника КБК: " + src);
        }

        // очищаем справочник
        MNSUtils.executeQuery(ATTR_DELETE_QUERY);

        // открываем файла для чтения
        BufferedReader reader;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "Windows-1251"));
        } catch (UnsupportedEncodingException ex) {
            throw new UpdateException("Ошибка при обновлениеи справочника КБК. Неверная кодировка.", ex);
        } catch (FileNotFoundException ex) {
            throw new UpdateException("Ошибка при обновлениеи справочника КБК. Файл не найден.", ex);
        }

        // читаем файл справочника
        String line;
        StringTokenizer st;
        // One two-slot array is reused for every line; this works because executeQuery binds both
        // values before the next line overwrites them.
        Object[] args = new Object[2];
        try {

            while ((line = reader.readLine()) != null) {
                st = new StringTokenizer(line, ATTR_DELIM_STR);
                // StringTokenizer merges runs of '=' and drops empty tokens, so "A==B" yields two
                // tokens and is accepted, while an empty line, a line with no '=' or "A=B=C"
                // (three tokens) is skipped without any message.
                if (st.countTokens() == 2) {
                    args[0] = st.nextToken();
                    args[1] = st.nextToken();
                    // Only the code token goes through StringTools.removeAllSpaces; the name token
                    // is inserted as read.
                    args[0] = StringTools.removeAllSpaces((String) args[0]);
                    executeQuery(db, args);
                }
            }
        } catch (IOException ex) {
            throw new UpdateException("Ошибка при обновлениеи справочника КБК. Ошибка при чтении файла.", ex);
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
                throw new UpdateException("Ошибка при обновлениеи справочника КБК. Ошибка при закрытии файла.", ex);
            }
        }

    }

    /**
     * Выполнения запроса к БД.
     *
     * @param db   - текущее подключение.
     * @param args - значения для подстановки в запрос.
     * @throws UpdateException
     */
    public void executeQuery(DBMS db, Object[] args) throws UpdateException {
        // Each call prepares, binds, executes and closes its own statement, binding the code as
        // parameter 1 and the name as parameter 2, both as strings.
        PreparedStatement stmt = null;
        try {
            stmt = db.prepareStatement(ATTR_ADD_QUERY);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при создании соединения с БД при обновлении справочника КБК!", ex);
        }

        try {
            stmt.setString(1, (String) args[0]);
            stmt.setString(2, (String) args[1]);
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при установке значений при обновлении справочника КБК!", ex);
        }

        try {
            stmt.execute();
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка при обновлении справочника КБК!", ex);
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException ex) {
                throw new UpdateException("Ошибка при закрытии собединения со справочником КБК!", ex);
            }
        }
    }

}
