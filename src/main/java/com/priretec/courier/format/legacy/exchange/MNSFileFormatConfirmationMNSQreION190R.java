package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по ответу на запрос сведений об имуществе налогоплательщика.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationMNSQreION190R extends MNSFileFormatMain190R {

    /**
     * Exchange type ИОН is what separates these answers; the transaction type is the shared
     * confirmation value.
     */
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ИОН";
    }
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеНП";
    }
}
