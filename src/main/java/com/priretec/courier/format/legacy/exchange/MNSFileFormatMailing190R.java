/*
 * Uses the main 190R packet format, but the answer uses exchange type РассылкаГрупповая and
 * transaction type ИзвещениеРассылкаНП.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatMailing190R extends MNSFileFormatMain190R {

    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "РассылкаГрупповая";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРассылкаНП";
    }
}
