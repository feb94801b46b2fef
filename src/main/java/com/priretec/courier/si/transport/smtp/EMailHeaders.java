package com.priretec.courier.si.transport.smtp;

/**
 * Constants for mail header names and the subject prefix. X_MESSAGE_ID and MESSAGE_ID differ only
 * by the X- prefix and are two separate headers.
 */
public class EMailHeaders {

    // Тип сообщения.
    public static final String X_MESSAGE_ID = "X-Message-ID";

    // Идентификатор транспортного сообщения.
    public static final String MESSAGE_ID = "Message-ID";
    public static final String X_MAILER = "X-Mailer";
    // Код задачи, к которой относится сообщение.
    public static final String X_TAX_CODE = "X-Tax-Code";
    // Версия транспортного сообщения.
    public static final String X_TAX_VERSION = "X-Tax-Version";
    // Mime-type.
    public static final String CONTENT_TYPE = "Content-Type";
    // Способ кодирования вложенных в сообщение данных.
    public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String CONTENT_LENGHT = "Content-Length";
    // Префикс для темы, на автоматическую обработку входящих сообщений.
    public static final String SUBJECT_PREFIX = "ФНС:1.0";

}
