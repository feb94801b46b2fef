/*
 * Supplies exchange type «ПисьмоНО» and transaction type «ИзвещениеПодтверждениеНП» to the
 * inherited 190R handling that builds the answer document.
 */
package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по письму.
 * </pre>
 *
 */
public class MNSFileFormatDeliveryAdviceMessagel190R extends MNSFileFormatMain190R {
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ПисьмоНО";
    }
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеНП";
    }
}
