package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;

/**
 * Тип транспорта EMail, совместимого с ГНИВЦ КУРЬЕР.
 * 
 */
public class MNSJavaMailTransportPriretecReportType
        extends TransportType {

    public MNSJavaMailTransportPriretecReportType() {
        super("EMail совместимый с ГНИВЦ КУРЬЕР");
    }

    /**
     * @return контекст доступа к транспорту с установкой параметров по умолчанию
     */
    public MNSJavaMailAccessContext190R getDefaultContext() {
    	// The 190R context gives the MNS ports 50025/50110 by default.
    	return new MNSJavaMailAccessContext190R();
    }

    /**
     * Возвращает системное имя.
     * 
     * @return {@link String}
     */
    public String getSystemName() {
        return "MNSSMTPPriretecReport";
    }

    /**
     * Возвращает транспорт
     * 
     * @return транспорт
     */
    public MNSJavaMailTransportPriretecReport getTransport() {
        // Each call creates a new transport instance.
        return new MNSJavaMailTransportPriretecReport();
    }

    /**
     * Возвращает <code>true</code> если транспортный тип может быть "дозвонен"
     * (имеет номера телефонов).
     * 
     * @return <code>true</code>
     */
    public boolean isCanBeDUNed() {
        // Unlike the file-based type, this type supports dial-up, a password and an address.
        return true;
    }

    /**
     * Возвращает <code>true</code> если требуется пароль для подключения к
     * сети.
     * 
     * @return <code>true</code>
     */
    public boolean isPasswordNeeded() {
        return true;
    }

    
    public boolean isAddressNeeded() {
        return true;
    }

    
}
