package com.priretec.courier.si.transport.smtp;

import com.priretec.courier.pd.transport.TransportTypeFactory;

/**
 * Фабрика для {@link MNSJavaMailTransportPriretecReportType}.
 * 
 */
public class MNSJavaMailTransportPriretecReportTypeFactory implements TransportTypeFactory {

    /**
     * Возвращает тип транспорта.
     * 
     * @return {@link MNSJavaMailTransportPriretecReportType}
     */
    public MNSJavaMailTransportPriretecReportType getTransportType() {
        // Each call builds a new type instance.
        return new MNSJavaMailTransportPriretecReportType();
    }

}
