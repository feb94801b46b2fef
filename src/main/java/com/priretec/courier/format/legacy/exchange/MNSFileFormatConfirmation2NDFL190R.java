/*
 * Sets the answer's exchange type to «Сведения2НДФЛ» and its transaction type to
 * «ИзвещениеПодтверждениеНП». Everything else is inherited.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatConfirmation2NDFL190R extends MNSFileFormatMain190R{

	@Override
	public String getExchangeTypeForAnswerDoc() {
		return "Сведения2НДФЛ";
	}
	@Override
	public String getTransactionTypeForAnswerDoc() {
		return "ИзвещениеПодтверждениеНП";
	}

}
