package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportType;

/**
 * Тип транспорта для обмена с почтовым сервером через файлы.
 * 
 *
 */
public class MNSJavaMailToFileTransportType
        extends TransportType {

    public MNSJavaMailToFileTransportType() {
        super("Обмен с почтовым сервером через файлы");
    }

    /**
     * @return контекст доступа к транспорту с установкой параметров по умолчанию
     */
    public MNSJavaMailToFileTransportAccessContext getDefaultContext() {
    	// This returns a context without calling setDefaults.
    	// MNSJavaMailToFileTransport.getDefaultContext does call setDefaults.
    	return new MNSJavaMailToFileTransportAccessContext();
    }

    /**
     * Возвращает системное имя.
     * 
     * @return {@link String}
     */
    public String getSystemName() {
        return "MNSJavaMailToFile";
    }

    /**
     * Возвращает транспорт
     * 
     * @return транспорт
     */
    public MNSJavaMailToFileTransport getTransport() {
        // Each call creates a new transport, so no connection state is shared between callers.
        return new MNSJavaMailToFileTransport();
    }

    /**
     * Возвращает <code>true</code> если транспортный тип может быть "дозвонен"
     * (имеет номера телефонов).
     * 
     * @return <code>false</code>
     */
    public boolean isCanBeDUNed() {
        // File exchange has no dial-up numbers and needs no network password.
        return false;
    }

    /**
     * Возвращает <code>true</code> если требуется пароль для подключения к
     * сети.
     * 
     * @return <code>false</code>
     */
    public boolean isPasswordNeeded() {
        return false;
    }

}
