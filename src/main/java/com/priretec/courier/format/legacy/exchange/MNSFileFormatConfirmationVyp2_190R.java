package com.priretec.courier.format.legacy.exchange;

/**
 * <p>Description: </p>
 * <pre>
 * Подтверждения по сведениям, содержащимся в выписке по операциям на счетах организации или Ип.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationVyp2_190R extends MNSFileFormatMain190R {
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ЗапросНаВыписку";
    }
    /**
     * This transaction type is what separates these answers from MNSFileFormatConfirmationVyp190R,
     * which uses the same exchange type.
     */
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеВыпискаНП";
    }
}
