package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

/**
 * Фабрика для {@link MNSJavaMailTransportType}.
 * 
 */
public class MNSJavaMailTransportTypeFactory implements TransportTypeFactory {

    /**
     * Возвращает тип транспорта.
     * 
     * @return {@link MNSJavaMailTransportType}
     */
    public MNSJavaMailTransportType getTransportType() {
        // Each call builds a new type instance.
        return new MNSJavaMailTransportType();
    }

}
