package com.priretec.courier.si.transport.smtp;

import javax.mail.URLName;

/**
 * Класс для хранения информации по настройкам транспорта.
 *
 */
public class MNSJavaMailAccessContext extends JavaMailAccessContext {

    /**
     * Версия для сериализации.
     */
    static final long serialVersionUID = -158429438948620645L;

    /**
     * This subject and DELIVEREDSUBJECT are fixed strings, so any change alters the literal text
     * that uses them.
     */
    public static final String EXCHANGESUBJECT = "Priretec Courier JE SMTP/POP3 file exchange";

    public static final String DELIVEREDSUBJECT = "Delivered";

    /**
     * Часть пути для папки входящих сообщений.
     */
    public static final String IN_FOLDER_NAME = "INBOX";

    /**
     * Свойство SMTP хоста.
     */
    public static final String SMTP_HOST_PROPERTY = "mail.smtp.host";

    /**
     * Свойство SMTP порта.
     */
    public static final String SMTP_PORT_PROPERTY = "mail.smtp.port";

    /**
     * Свойство таймаута соединения SMTP.
     */
    public static final String SMTP_CONNECTION_TIMEOUT_PROPERTY = "mail.smtp.connectiontimeout";

    /**
     * Свойство таймаута SMTP.
     */
    public static final String SMTP_TIMEOUT_PROPERTY = "mail.smtp.timeout";

    /**
     * Свойство таймаута соединения POP3.
     */
    public static final String POP_CONNECTION_TIMEOUT_PROPERTY = "mail.pop3.connectiontimeout";

    /**
     * Свойство таймаута POP3.
     */
    public static final String POP_TIMEOUT_PROPERTY = "mail.pop3.timeout";

    /**
     * Свойство POP3 порта.
     */
    public static final String POP_PORT_PROPERTY = "mail.pop3.port";

    /**
     * Свойство SMTP аутентификации.
     */ 
    public static final String MAIL_SMTP_AUTH="mail.smtp.auth";

    /**
     * Шаблон для URL.
     */
    public static final String URL_PATTERN = "pop3://{0}:{1}@{2}:{3}/"
            + IN_FOLDER_NAME;

    /**
     * Идентификатор для вложений части тела с вложением файла.
     */
    public static final String FILE_CONTENT_ID = "<FileContent>";

    /**
     * Порт SMTP по умолчанию.
     */
    public static final int DEFAULT_SMTP_PORT = 25;

    /**
     * Порт POP по умолчанию.
     */
    public static final int DEFAULT_POP_PORT = 110;

    /**
     * Таймаут по умолчанию.
     */
    public static final int DEFAULT_TIMEOUT = 60;

    /**
     * Таймаут соединения по умолчанию.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 30;

    /**
     * Конструктор.
     */
    public MNSJavaMailAccessContext() {
    }

    /**
     * Конструктор для конверсии.
     * @param aMailAccessContext контекст доступа к почтовому серверу
     */
    public MNSJavaMailAccessContext(JavaMailAccessContext aMailAccessContext) {
        // Values are copied through the source's getters, so strings arrive already processed by
        // them. receiveByCorrespondent and smtpAuthentication are not copied and stay false.
        setAddress(aMailAccessContext.getAddress());
        setConnectionTimeout(aMailAccessContext.getConnectionTimeout());
        setDUNPassword(aMailAccessContext.getDUNPassword());
        setDUNUserName(aMailAccessContext.getDUNUserName());
        setMaxAttempts(aMailAccessContext.getMaxAttempts());
        setPassword(aMailAccessContext.getPassword());
        setPauseBetweenAttempts(aMailAccessContext.getPauseBetweenAttempts());
        setPhoneList(aMailAccessContext.getPhoneList());
        setPopPort(aMailAccessContext.getPopPort());
        setServerAddressPOP3(aMailAccessContext.getServerAddressPOP3());
        setServerAddressSMTP(aMailAccessContext.getServerAddressSMTP());
        setSmtpPort(aMailAccessContext.getSmtpPort());
        setTimeout(aMailAccessContext.getTimeout());
        setUserName(aMailAccessContext.getUserName());
    }

    /**
     * Преобразование в строку.
     * 
     * @return {@link String}
     */
    public String toString() {
        return new StringBuffer(getServerAddressSMTP()).append("://").append(
                getAddress()).toString();
    }

    /**
     * Устанавливает значения по умолчанию.
     */
    public void setDefaults() {
        // Resets servers, credentials, ports and timeouts. receiveByCorrespondent and
        // smtpAuthentication keep their current values.
        serverAddressSMTP = "mail";
        serverAddressPOP3 = "mail";
        address = "";
        password = "";
        userName = "";
        smtpPort = DEFAULT_SMTP_PORT;
        popPort = DEFAULT_POP_PORT;
        timeout = DEFAULT_TIMEOUT;
        connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    }

    /**
     * Сервер SMTP.
     */
    private String serverAddressSMTP;

    /**
     * Возвращает адрес SMTP сервера.
     * 
     * @return {@link String}
     */
    public String getServerAddressSMTP() {
        // Surrounding spaces are dropped on read, not on write, so the field keeps the raw value.
        // Null is returned as null.
        return serverAddressSMTP != null ? serverAddressSMTP.trim()
                : serverAddressSMTP;
    }

    /**
     * Устанавливает адрес SMTP сервера.
     * 
     * @param aServerAddress
     */
    public void setServerAddressSMTP(String aServerAddress) {
        serverAddressSMTP = aServerAddress;
    }

    /**
     * Сервер POP3.
     */
    private String serverAddressPOP3;

    /**
     * Возвращает адрес POP3 сервера.
     * 
     * @return {@link String}
     */
    public String getServerAddressPOP3() {
        // Trimmed on read, like the SMTP address. Null passes through.
        return serverAddressPOP3 != null ? serverAddressPOP3.trim()
                : serverAddressPOP3;
    }

    /**
     * Устанавливает адрес POP сервера.
     * 
     * @param aServerAddress
     */
    public void setServerAddressPOP3(String aServerAddress) {
        serverAddressPOP3 = aServerAddress;
    }

    /**
     * Адрес абонента на сервере.
     */
    private String address;

    /**
     * Возвращает адрес абонента на сервере.
     * 
     * @return {@link String}
     */
    public String getAddress() {
        // Trimmed on read. Null passes through.
        return address != null ? address.trim() : address;
    }

    /**
     * Устанавливает адрес абонента на сервере.
     * 
     * @param aAddress
     */
    public void setAddress(String aAddress) {
        address = aAddress;
    }

    /**
     * Пароль абонента.
     */
    private String password;

    /**
     * Возвращает пароль абонента.
     * 
     * @return {@link String}.
     */
    public String getPassword() {
        // Returned exactly as set, without trimming, because spaces may be part of a password.
        return password;
    }

    /**
     * Устанавливает пароль абонента.
     * 
     * @param aPassword
     */
    public void setPassword(String aPassword) {
        password = aPassword;
    }

    /**
     * Имя пользователя.
     */
    private String userName;

    /**
     * Возвращает имя пользователя.
     * 
     * @return {@link String}
     */
    public String getUserName() {
        // Interned but not trimmed, unlike the server and address getters.
        return userName != null ? userName.intern() : userName;
     }

    /**
     * Устанавливает имя пользователя.
     * 
     * @param aUserName
     */
    public void setUserName(String aUserName) {
        userName = aUserName;
    }

    /**
     * Признак того, что получатель получает сообщения от всех.
     */
    private boolean receiveByCorrespondent;

    /**
     * Возвращает признак того, что получатель получает сообщения от всех.
     * 
     * @return <code>true</code> - получатель получает сообщения от всех.
     */
    public boolean isReceiveByCorrespondent() {
        return receiveByCorrespondent;
    }

    /**
     * Устанавливает признак того, что получатель получает сообщения от всех.
     * 
     * @param newValue <code>true</code> - получатель получает сообщения от
     *            всех.
     */
    public void setReceiveByCorrespondent(boolean newValue) {
        receiveByCorrespondent = newValue;
    }

    /**
     * Таймаут SMTP/POP3.
     */
    private int timeout;

    /**
     * Возвращает таймаут SMTP/POP3.
     * 
     * @return {@link Integer}
     */
    public int getTimeout() {
        // A zero in the field means "not set", so it reads as DEFAULT_TIMEOUT (60). Any non-zero
        // value, including a negative one, is returned as is.
        return timeout != 0 ? timeout : DEFAULT_TIMEOUT;
    }

    /**
     * Устанавливает таймаут SMTP/POP3.
     * 
     * @param timeout аналогично.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Таймаут соединения SMTP/POP3.
     */
    private int connectionTimeout;

    /**
     * Возвращает таймаут соединения SMTP/POP3.
     * 
     * @return {@link Integer}
     */
    public int getConnectionTimeout() {
        // Zero reads as DEFAULT_CONNECTION_TIMEOUT (30).
        return connectionTimeout != 0 ? connectionTimeout
                : DEFAULT_CONNECTION_TIMEOUT;
    }

    /**
     * Устанавливает таймаут соединения SMTP/POP3.
     * 
     * @param connectionTimeout аналогично.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Порт SMTP.
     */
    private int smtpPort;

    /**
     * Возвращает порт SMTP.
     * 
     * @return {@link Integer}
     */
    public int getSmtpPort() {
        // Zero reads as DEFAULT_SMTP_PORT (25), so a freshly constructed context reports port 25.
        return smtpPort != 0 ? smtpPort : DEFAULT_SMTP_PORT;
    }

    /**
     * Устанавливает порт для соединения с SMTP сервером.
     * 
     * @param smtpPort аналогично.
     */
    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    /**
     * Порт POP.
     */
    private int popPort;

    /**
     * Возвращает порт POP.
     * 
     * @return {@link Integer}
     */
    public int getPopPort() {
        // Zero reads as DEFAULT_POP_PORT (110).
        return popPort != 0 ? popPort : DEFAULT_POP_PORT;
    }

    /**
     * Устанавливает порт соединения с POP3 сервером.
     * 
     * @param popPort аналогично.
     */
    public void setPopPort(int popPort) {
        this.popPort = popPort;
    }

    /**
     * Используется ли SMTP AUTH
     */
    private boolean smtpAuthentication;

    /**
     * Используется ли SMTP AUTH
     */
    public boolean isSmtpAuthentication() {
        return smtpAuthentication;
    }

    /**
     * Используется ли SMTP AUTH
     */
    public void setSmtpAuthentication(boolean smtpAuthentication) {
        this.smtpAuthentication = smtpAuthentication;
    }

    /**
     * Формирует {@link URLName} для создания сессии.
     * 
     * @return {@link URLName}
     */
    URLName formatURLName() {
        // Части URL передаются по отдельности, чтобы имя и пароль не разбирались как часть URL.
        return new URLName("pop3", getServerAddressPOP3(), getPopPort(),
                IN_FOLDER_NAME, getUserName(), getPassword());
    }

}
