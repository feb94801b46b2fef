package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждение по уведомлениям о прибытии
 * </pre>
 *
 */
public class MNSFileFormatDeliveryAdviceMail190R extends MNSFileFormatMain190R {
    /**
     * Answers to arrival notices are filed under exchange type ОбращениеНП with the shared
     * confirmation transaction.
     */
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ОбращениеНП";
    }
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеНП";
    }
}
