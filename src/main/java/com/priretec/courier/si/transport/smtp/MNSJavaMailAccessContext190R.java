/*
 * Holds mail transport settings like its parent, but a context built with no arguments starts with
 * its own SMTP and POP3 ports, 50025 and 50110. The conversion constructor instead copies
 * addresses, credentials, dial-up settings, retry limits, timeouts and ports from another context.
 */
package com.priretec.courier.si.transport.smtp;

/**
 * Класс для хранения информации по настройкам транспорта.
 *
 */
public class MNSJavaMailAccessContext190R 
extends JavaMailAccessContext {

    /**
     * Версия для сериализации.
     */
    private static final long serialVersionUID = -5945225758643603655L;

    public static final int DEFAULT_MNS_SMTP_PORT = 50025;

    public static final int DEFAULT_MNS_POP_PORT = 50110;

    /**
     * Конструктор.
     */
    public MNSJavaMailAccessContext190R() {
        // A fresh context, such as the one the report transport type returns as its default, keeps
        // these ports until a setter replaces them.
        this.setSmtpPort(DEFAULT_MNS_SMTP_PORT);
        this.setPopPort(DEFAULT_MNS_POP_PORT);
    }

    /**
     * Конструктор для конверсии.
     * @param aMailAccessContext контекст доступа к почтовому серверу
     */
    public MNSJavaMailAccessContext190R(JavaMailAccessContext aMailAccessContext) {
    	this.setAddress(aMailAccessContext.getAddress());
    	this.setConnectionTimeout(aMailAccessContext.getConnectionTimeout());
    	this.setDUNPassword(aMailAccessContext.getDUNPassword());
    	this.setDUNUserName(aMailAccessContext.getDUNUserName());
    	this.setMaxAttempts(aMailAccessContext.getMaxAttempts());
    	this.setPassword(aMailAccessContext.getPassword());
    	this.setPauseBetweenAttempts(aMailAccessContext.getPauseBetweenAttempts());
    	this.setPhoneList(aMailAccessContext.getPhoneList());
    	// Ports here come only from the source context. This constructor does not run the
    	// no-argument one, so the 50025 and 50110 defaults are not applied.
    	this.setPopPort(aMailAccessContext.getPopPort());
    	this.setServerAddressPOP3(aMailAccessContext.getServerAddressPOP3());
    	this.setServerAddressSMTP(aMailAccessContext.getServerAddressSMTP());
    	this.setSmtpPort(aMailAccessContext.getSmtpPort());
    	this.setTimeout(aMailAccessContext.getTimeout());
    	this.setUserName(aMailAccessContext.getUserName());
    }

}
