// Stand-in for the host platform's e-mail access context: the mail server, ports, account and connection settings of a network access (SMTP/POP3).
package com.priretec.courier.si.transport.smtp;

import java.io.File;
import java.io.FileNotFoundException;

import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;

/**
 * Параметры подключения к почтовому серверу. Таймауты и пауза между попытками - в секундах;
 * нулевые таймауты и порты читаются как значения по умолчанию.
 */
public class JavaMailAccessContext extends AccessContext {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_SMTP_PORT = 25;
	public static final int DEFAULT_POP_PORT = 110;
	public static final int DEFAULT_TIMEOUT = 60;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 30;
	public static final int DEFAULT_MAX_ATTEMPTS = 1;
	public static final int DEFAULT_PAUSE_BETWEEN_ATTEMPTS = 5;

	/**
	 * Папка соединений удаленного доступа системы (записи pppd).
	 */
	public static final File DUN_ENTRIES_DIR = new File("/etc/ppp/peers");

	private String address;
	private String serverAddressSMTP;
	private String serverAddressPOP3;
	private int smtpPort;
	private int popPort;
	private String userName;
	private String password;
	private boolean smtpAuthentication;
	private TransportStrategyNames strategyName;
	private boolean receiveByCorrespondent;
	private int timeout;
	private int connectionTimeout;
	private int maxAttempts;
	private int pauseBetweenAttempts;
	private boolean useDUN;
	private String DUNEntryName;
	private String DUNUserName;
	private String DUNPassword;
	private PhoneNumberList phoneList;

	/**
	 * Новые параметры - значения по умолчанию (setDefaults).
	 */
	public JavaMailAccessContext() {
		setDefaults();
	}

	/**
	 * Значения по умолчанию: сервер localhost, стандартные порты и таймауты, без учетной записи,
	 * без шифрования, одна попытка подключения, без удаленного доступа. Признаки приема от всех
	 * корреспондентов и аутентификации SMTP не меняются.
	 */
	public void setDefaults() {
		address = "";
		serverAddressSMTP = "localhost";
		serverAddressPOP3 = "localhost";
		smtpPort = DEFAULT_SMTP_PORT;
		popPort = DEFAULT_POP_PORT;
		userName = "";
		password = "";
		strategyName = TransportStrategyNames.NO_SSL;
		timeout = DEFAULT_TIMEOUT;
		connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
		maxAttempts = DEFAULT_MAX_ATTEMPTS;
		pauseBetweenAttempts = DEFAULT_PAUSE_BETWEEN_ATTEMPTS;
		useDUN = false;
		DUNEntryName = "";
		DUNUserName = "";
		DUNPassword = "";
		phoneList = new PhoneNumberList();
	}

	/**
	 * Адрес электронной почты абонента.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getServerAddressSMTP() {
		return serverAddressSMTP;
	}

	public void setServerAddressSMTP(String serverAddressSMTP) {
		this.serverAddressSMTP = serverAddressSMTP;
	}

	public String getServerAddressPOP3() {
		return serverAddressPOP3;
	}

	public void setServerAddressPOP3(String serverAddressPOP3) {
		this.serverAddressPOP3 = serverAddressPOP3;
	}

	public int getSmtpPort() {
		return smtpPort != 0 ? smtpPort : DEFAULT_SMTP_PORT;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public int getPopPort() {
		return popPort != 0 ? popPort : DEFAULT_POP_PORT;
	}

	public void setPopPort(int popPort) {
		this.popPort = popPort;
	}

	/**
	 * Имя учетной записи на сервере; пустое - адрес абонента.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * true - сервер SMTP требует входа с именем и паролем учетной записи.
	 */
	public boolean isSmtpAuthentication() {
		return smtpAuthentication;
	}

	public void setSmtpAuthentication(boolean smtpAuthentication) {
		this.smtpAuthentication = smtpAuthentication;
	}

	public TransportStrategyNames getStrategyName() {
		return strategyName != null ? strategyName : TransportStrategyNames.NO_SSL;
	}

	public void setStrategyName(TransportStrategyNames strategyName) {
		this.strategyName = strategyName;
	}

	/**
	 * Признак приема сообщений по корреспондентам (каждый корреспондент - отдельно).
	 */
	public boolean isReceiveByCorrespondent() {
		return receiveByCorrespondent;
	}

	public void setReceiveByCorrespondent(boolean receiveByCorrespondent) {
		this.receiveByCorrespondent = receiveByCorrespondent;
	}

	/**
	 * Таймаут чтения, секунды.
	 */
	public int getTimeout() {
		return timeout != 0 ? timeout : DEFAULT_TIMEOUT;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Таймаут установки соединения, секунды.
	 */
	public int getConnectionTimeout() {
		return connectionTimeout != 0 ? connectionTimeout : DEFAULT_CONNECTION_TIMEOUT;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Число попыток подключения к серверу.
	 */
	public int getMaxAttempts() {
		return maxAttempts;
	}

	public void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	/**
	 * Пауза между попытками подключения, секунды.
	 */
	public int getPauseBetweenAttempts() {
		return pauseBetweenAttempts;
	}

	public void setPauseBetweenAttempts(int pauseBetweenAttempts) {
		this.pauseBetweenAttempts = pauseBetweenAttempts;
	}

	/**
	 * true - перед обменом устанавливается соединение удаленного доступа DUNEntryName.
	 */
	public boolean isUseDUN() {
		return useDUN;
	}

	public void setUseDUN(boolean useDUN) {
		this.useDUN = useDUN;
	}

	public String getDUNEntryName() {
		return DUNEntryName;
	}

	public void setDUNEntryName(String DUNEntryName) {
		this.DUNEntryName = DUNEntryName;
	}

	public String getDUNUserName() {
		return DUNUserName;
	}

	public void setDUNUserName(String DUNUserName) {
		this.DUNUserName = DUNUserName;
	}

	public String getDUNPassword() {
		return DUNPassword;
	}

	public void setDUNPassword(String DUNPassword) {
		this.DUNPassword = DUNPassword;
	}

	/**
	 * Телефоны соединения удаленного доступа.
	 */
	public PhoneNumberList getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(PhoneNumberList phoneList) {
		this.phoneList = phoneList;
	}

	/**
	 * Соединение удаленного доступа DUNEntryName среди соединений системы; исключение, если его
	 * нет.
	 */
	public DUNEntry getDUNEntry() throws FileNotFoundException {
		File entry = new File(DUN_ENTRIES_DIR, DUNEntryName == null ? "" : DUNEntryName);
		if (DUNEntryName == null || DUNEntryName.isEmpty() || !entry.isFile())
			throw new FileNotFoundException("Нет соединения удаленного доступа " + DUNEntryName + " в " + DUN_ENTRIES_DIR);
		return new DUNEntry(entry.getName());
	}

	@Override
	public String toString() {
		return address + " (SMTP " + serverAddressSMTP + ":" + getSmtpPort() + ", POP3 " + serverAddressPOP3 + ":" + getPopPort() + ")";
	}

	/**
	 * Соединение удаленного доступа системы.
	 */
	public static class DUNEntry {

		private final String entryName;

		public DUNEntry(String entryName) {
			this.entryName = entryName;
		}

		public String getEntryName() {
			return entryName;
		}
	}
}
