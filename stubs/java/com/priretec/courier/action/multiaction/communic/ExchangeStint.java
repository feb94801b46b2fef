// Stand-in for the host platform's exchange session of a local organisation over one of its network accesses: what to do (send, receive) and the access password.
package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;

public class ExchangeStint {

	private final LocalOrg org;
	private final NetworkAccess networkAccess;
	private String password;
	private boolean doSend;
	private boolean doReceive;

	public ExchangeStint(LocalOrg org, NetworkAccess networkAccess) {
		this.org = org;
		this.networkAccess = networkAccess;
	}

	public LocalOrg getOrg() {
		return org;
	}

	public NetworkAccess getNetworkAccess() {
		return networkAccess;
	}

	/** Пароль доступа к транспорту (почтовому ящику и т.п.). */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isDoSend() {
		return doSend;
	}

	public void setDoSend(boolean doSend) {
		this.doSend = doSend;
	}

	public boolean isDoReceive() {
		return doReceive;
	}

	public void setDoReceive(boolean doReceive) {
		this.doReceive = doReceive;
	}
}
