// Stand-in for the host platform's network address (table NetworkAddress): a correspondent's address in a transport network.
package com.priretec.courier.pd.transport;

import com.priretec.courier.doc.ExternalOrg;

public class NetworkAddress {

	private int dbid;
	private ExternalOrg org;
	private TransportNetwork transportNetwork;
	private String address;

	public NetworkAddress() {
	}

	public NetworkAddress(ExternalOrg org) {
		this.org = org;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public ExternalOrg getOrg() {
		return org;
	}

	public void setOrg(ExternalOrg org) {
		this.org = org;
	}

	public TransportNetwork getTransportNetwork() {
		return transportNetwork;
	}

	public void setTransportNetwork(TransportNetwork transportNetwork) {
		this.transportNetwork = transportNetwork;
	}

	/**
	 * Адрес: электронная почта корреспондента.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return address;
	}
}
