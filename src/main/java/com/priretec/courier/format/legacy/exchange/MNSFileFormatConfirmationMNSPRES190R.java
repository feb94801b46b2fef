/*
 * On top of the application base, it makes answers carry exchange type «Представление» with the
 * confirmation transaction type. It also overrides getDocumentType to return
 * «извещениеОПолучении».
 */
package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по запросу о предоставлении счетов/вкладов.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationMNSPRES190R extends MNSFileFormatApplicationBase190R {
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Представление";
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
