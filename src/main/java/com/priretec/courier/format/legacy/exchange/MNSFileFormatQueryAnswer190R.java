/*
 * Supplies fixed exchange and transaction type strings for the answer document; everything else is
 * inherited.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatQueryAnswer190R extends MNSFileFormatMain190R {
	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "ИОН";
	}

	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "ИзвещениеРезультатОбработкиНП";
	}
}
