/*
 * Uses the main 190R packet format, but the answer uses exchange type ПисьмоНО and transaction
 * type ИзвещениеПисьмоНП.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatMessage190R extends MNSFileFormatMain190R {

    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "ПисьмоНО";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПисьмоНП";
    }
}
