package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по уведомлению о принадлежности счета банку.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationMNSBankNotice229 extends MNSFileFormatApplicationBase190R {
    /**
     * Shares its transaction and document type values with other confirmations; only the exchange
     * type Уведомление sets these answers apart.
     */
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Уведомление";
    }
    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПодтверждениеНП";
    }
	@Override
	protected String getDocumentType() {
		return "извещениеОПолучении";
	}
}
