package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;

/**
 * Транспорт на основе протоколов SMTP/POP3 с добавлением сленга ФНС.
 * 
 * 
 */
public class MNSJavaMailTransportType
        extends TransportType {

    public MNSJavaMailTransportType() {
        super("SMTP/POP3 для ФНС");
    }

    /**
     * @return контекст доступа к транспорту с установкой параметров по умолчанию
     */
    public JavaMailAccessContext getDefaultContext() {
    	// This is a plain JavaMailAccessContext, so the MNS 190R ports are not applied.
    	return new JavaMailAccessContext();
    }

    /**
     * Возвращает системное имя.
     * 
     * @return {@link String}
     */
    public String getSystemName() {
        return "MNSSMTP";
    }

    /**
     * Возвращает транспорт
     * 
     * @return транспорт
     */
    public MNSJavaMailTransport getTransport() {
        // Each call creates a new transport instance.
        return new MNSJavaMailTransport();
    }

    /**
     * Возвращает <code>true</code> если транспортный тип может быть "дозвонен"
     * (имеет номера телефонов).
     * 
     * @return <code>true</code>
     */
    public boolean isCanBeDUNed() {
        return true;
    }

    /**
     * Возвращает <code>true</code> если требуется пароль для подключения к
     * сети.
     * 
     * @return <code>true</code>
     */
    public boolean isPasswordNeeded() {
        // A network password and an address are both required for this type.
        return true;
    }

    
    public boolean isAddressNeeded() {
        return true;
    }

    
}
