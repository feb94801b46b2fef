package com.priretec.courier.format.legacy.exchange;

/**
 *
 * <p>Description: </p>
 * <pre>
 * Подтверждения по заявлению о предоставлении сведений о наличии реорганизации/ликвидации/прекращении предпринимательской деятельности.
 * </pre>
 *
 */
public class MNSFileFormatConfirmationMNSZVLRPOK190R extends MNSFileFormatApplicationBase190R {
    /**
     * Shares its transaction and document type values with other application-based confirmations;
     * only the exchange type Заявление sets these answers apart.
     */
    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Заявление";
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
