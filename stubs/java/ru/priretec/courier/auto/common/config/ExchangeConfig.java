// Stand-in for the host platform's automation settings: an exchange of a local organisation over one of its network accesses (<exchange .../>).
package ru.priretec.courier.auto.common.config;

import org.w3c.dom.Element;

public class ExchangeConfig {

	private final String org;
	private final String method;
	private final String password;

	ExchangeConfig(Element e) {
		org = e.getAttribute("org");
		method = e.getAttribute("method");
		password = e.getAttribute("password");
	}

	/** Системное имя своей организации. */
	public String getOrg() {
		return org;
	}

	/** Имя сетевого доступа организации. */
	public String getMethod() {
		return method;
	}

	public String getPassword() {
		return password;
	}
}
