// Stand-in for the host platform's network access (table NetworkAccess): how an own organisation connects to a transport network.
package com.priretec.courier.pd.transport;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.si.transport.AccessContext;

public class NetworkAccess {

	private int dbid;
	private final LocalOrg localOrg;
	private TransportNetwork transportNetwork;
	private String name;
	private AccessContext context;
	private boolean toAllOrgsAccess = true;

	public NetworkAccess(LocalOrg localOrg) {
		this.localOrg = localOrg;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public LocalOrg getLocalOrg() {
		return localOrg;
	}

	public TransportNetwork getTransportNetwork() {
		return transportNetwork;
	}

	public void setTransportNetwork(TransportNetwork transportNetwork) {
		this.transportNetwork = transportNetwork;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Параметры подключения (сервер, порты, учетная запись, каталог обмена ...).
	 */
	public AccessContext getContext() {
		return context;
	}

	public void setContext(AccessContext context) {
		this.context = context;
	}

	/**
	 * true - способ связи служит для всех корреспондентов; false - только для корреспондентов
	 * абонентских групп, заданных ему списком доступа "NetworkAccess".
	 */
	public boolean isToAllOrgsAccess() {
		return toAllOrgsAccess;
	}

	public void setToAllOrgsAccess(boolean toAllOrgsAccess) {
		this.toAllOrgsAccess = toAllOrgsAccess;
	}

	@Override
	public String toString() {
		return name;
	}
}
