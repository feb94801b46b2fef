package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

/**
 * Фабрика для {@link MNSJavaMailToFileTransportType}.
 * 
 */
public class MNSJavaMailToFileTransportTypeFactory implements TransportTypeFactory {

    /**
     * Возвращает тип транспорта.
     * 
     * @return {@link MNSJavaMailToFileTransportType}
     */
    public MNSJavaMailToFileTransportType getTransportType() {
        // Each call builds a new type instance.
        return new MNSJavaMailToFileTransportType();
    }

}
