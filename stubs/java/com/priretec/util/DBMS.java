// Stand-in for the host platform's database access: one JDBC connection (H2 by default, UCanAccess for .mdb files) shared under a lock.
package com.priretec.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;

/**
 * Соединение с базой данных. URL берется из свойства Database.DataURL; ODBC-адрес
 * базы Microsoft Access (DBQ=файл.mdb) открывается через UCanAccess.
 */
public class DBMS {

	public static final String URL_KEY = "Database.DataURL";

	private static DBMS systemDBMS;

	private Properties info;
	private Connection connection;
	private final ReentrantLock lock = new ReentrantLock();

	public DBMS(Properties info) {
		this.info = info;
	}

	/**
	 * Новые настройки соединения (новое открытие программы в том же процессе): следующее
	 * соединение открывается по ним.
	 */
	public void setInfo(Properties info) throws SQLException {
		closeConnection();
		this.info = info;
	}

	public static DBMS getSystemDBMS() {
		return systemDBMS;
	}

	public static void setSystemDBMS(DBMS dbms) {
		systemDBMS = dbms;
	}

	/**
	 * Адрес JDBC: ODBC-адрес базы Access переводится в адрес UCanAccess.
	 */
	public String getURL() {
		String url = info.getProperty(URL_KEY);
		Matcher m = Pattern.compile("DBQ=([^;]+)", Pattern.CASE_INSENSITIVE).matcher(url);
		if (url.startsWith("jdbc:odbc:") && m.find())
			return "jdbc:ucanaccess://" + new File(m.group(1)).getAbsolutePath() + ";memory=true";
		return url;
	}

	public void openConnection() throws SQLException {
		// Без пользователя - без учетных данных: UCanAccess отвергает пустое имя пользователя.
		if (connection == null || connection.isClosed())
			connection = info.getProperty("Database.User", "").isEmpty() ? DriverManager.getConnection(getURL())
					: DriverManager.getConnection(getURL(), info.getProperty("Database.User"), info.getProperty("Database.Password", ""));
	}

	public void closeConnection() throws SQLException {
		if (connection != null)
			connection.close();
		connection = null;
	}

	public Connection getConnection() throws SQLException {
		openConnection();
		return connection;
	}

	public void lockConnection() {
		lock.lock();
	}

	public void releaseConnection() {
		lock.unlock();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}

	/**
	 * Начинает транзакцию; соединение остается заблокированным до closeTransaction.
	 */
	public void openTransaction() throws SQLException {
		lock.lock();
		getConnection().setAutoCommit(false);
	}

	public void commitTransaction() throws SQLException {
		connection.commit();
	}

	/**
	 * Завершает транзакцию: незафиксированные изменения откатываются.
	 */
	public void closeTransaction() throws SQLException {
		try {
			if (!connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
		} finally {
			lock.unlock();
		}
	}

	public boolean executeQuery(String sql) throws SQLException {
		lock.lock();
		try (Statement st = getConnection().createStatement()) {
			return st.execute(sql);
		} finally {
			lock.unlock();
		}
	}

	public void executeQuery(String sql, IResultSetIterator iterator) throws Exception {
		lock.lock();
		try (PreparedStatement st = prepareStatement(sql)) {
			iterator.setArguments(st);
			try (ResultSet rs = st.executeQuery()) {
				iterator.processResultSet(rs);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Выполняет запрос изменения iterator.size() раз с аргументами, которые ставит iterator.
	 */
	public void executeUpdateQuery(String sql, IStatementArgumentIterator iterator) throws SQLException {
		lock.lock();
		try (PreparedStatement st = prepareStatement(sql)) {
			for (int i = 0; i < iterator.size(); i++) {
				iterator.setArguments(st, i);
				st.executeUpdate();
			}
		} finally {
			lock.unlock();
		}
	}

	public byte[] getByteArray(ResultSet rs, int column) throws Exception {
		InputStream in = rs.getBinaryStream(column);
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}
}
