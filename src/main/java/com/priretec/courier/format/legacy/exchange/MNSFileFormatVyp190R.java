/*
 * Supplies fixed exchange and transaction type strings for the answer document; everything else is
 * inherited.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatVyp190R extends MNSFileFormatMain190R {
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "ЗапросНаВыписку";
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "ИзвещениеВыпискаНП";
	}	
}
