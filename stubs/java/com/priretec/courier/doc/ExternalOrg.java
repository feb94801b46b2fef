// Stand-in for the host platform's correspondent organisation (a tax office, another abonent).
package com.priretec.courier.doc;

import com.priretec.courier.format.ExchangeAgreement;

public class ExternalOrg extends Org {

	private boolean incomeDocsBlocking;
	private boolean outgoingDocsBlocking;

	public ExternalOrg() {
	}

	public ExternalOrg(int dbid, String systemName, String name) {
		super(dbid, systemName, name);
	}

	/**
	 * Новый (еще не сохраненный) корреспондент с соглашением об обмене.
	 */
	public ExternalOrg(String systemName, String name, ExchangeAgreement exchangeAgreement) {
		super(0, systemName, name);
		setExchangeAgreement(exchangeAgreement);
	}

	/**
	 * Прием документов от корреспондента запрещен.
	 */
	public boolean isIncomeDocsBlocking() {
		return incomeDocsBlocking;
	}

	public void setIncomeDocsBlocking(boolean blocking) {
		incomeDocsBlocking = blocking;
	}

	/**
	 * Отправка документов корреспонденту запрещена.
	 */
	public boolean isOutgoingDocsBlocking() {
		return outgoingDocsBlocking;
	}

	public void setOutgoingDocsBlocking(boolean blocking) {
		outgoingDocsBlocking = blocking;
	}
}
