// Stand-in for the host platform's organisation (table Org): a local organisation or a correspondent.
package com.priretec.courier.doc;

import com.priretec.courier.format.ExchangeAgreement;

public abstract class Org {

	private int dbid;
	private String systemName;
	private String name;
	private ExchangeAgreement exchangeAgreement;

	protected Org() {
	}

	protected Org(int dbid, String systemName, String name) {
		this.dbid = dbid;
		this.systemName = systemName;
		this.name = name;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Соглашение об обмене организации (форматы обмена и подписи, алгоритмы).
	 */
	public ExchangeAgreement getExchangeAgreement() {
		return exchangeAgreement;
	}

	public void setExchangeAgreement(ExchangeAgreement exchangeAgreement) {
		this.exchangeAgreement = exchangeAgreement;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Org && (o == this || dbid != 0 && ((Org) o).dbid == dbid);
	}

	@Override
	public int hashCode() {
		return dbid;
	}

	@Override
	public String toString() {
		return systemName;
	}
}
