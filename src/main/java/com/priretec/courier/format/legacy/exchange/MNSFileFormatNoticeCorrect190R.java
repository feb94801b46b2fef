/*
 * Uses the main 190R packet format and changes only the answer's transaction type.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatNoticeCorrect190R extends MNSFileFormatMain190R {

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеРезультатПриемаНП";
    }
}
