package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по запросу на выписку.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationVyp190R extends MNSFileFormatMain190R {

    /**
     * Same exchange type as MNSFileFormatConfirmationVyp2_190R; the two differ only by transaction
     * type.
     */
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ЗапросНаВыписку";
    }
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеНП";
    }
}
