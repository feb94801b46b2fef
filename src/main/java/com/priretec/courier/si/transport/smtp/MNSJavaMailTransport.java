package com.priretec.courier.si.transport.smtp;

/**
 * Транспорт на основе протоколов SMTP/POP3
 * 
 */
public class MNSJavaMailTransport
        extends JavaMailTransport {

}
