// Stand-in for the host platform's automation settings: signing the documents of a folder with a key (<sign .../>).
package ru.priretec.courier.auto.common.config;

import org.w3c.dom.Element;

public class SignConfig {

	private final String folder;
	private final String publicKeyRef;
	private final String algName;
	private final String provider;
	private final String keyPassword;
	private final String storePassword;

	SignConfig(Element e) {
		folder = e.getAttribute("folder");
		publicKeyRef = e.getAttribute("publicKeyRef");
		algName = e.getAttribute("algName");
		provider = e.getAttribute("provider");
		keyPassword = e.getAttribute("keyPassword");
		storePassword = e.getAttribute("storePassword");
	}

	/** Папка, документы которой подписываются. */
	public String getFolder() {
		return folder;
	}

	/** Ссылка на открытый ключ подписи. */
	public String getPublicKeyRef() {
		return publicKeyRef;
	}

	public String getAlgName() {
		return algName;
	}

	public String getProvider() {
		return provider;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public String getStorePassword() {
		return storePassword;
	}
}
