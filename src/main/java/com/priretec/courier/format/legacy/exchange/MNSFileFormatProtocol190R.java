/*
 * Supplies constant exchange and transaction type strings for protocol answers, and keeps all
 * other behaviour of MNSFileFormatMain190R.
 */
package com.priretec.courier.format.legacy.exchange;

public class MNSFileFormatProtocol190R extends MNSFileFormatMain190R{
	
	@Override
    public String getExchangeTypeForAnswerDoc() {
        return "ЗапросНаВыписку";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеПротоколНП";
    }
		
}
