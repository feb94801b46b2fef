/*
 * Gives JAXB one no-argument factory method per bound class, fifteen in all, each returning a
 * fresh empty instance; the @XmlRegistry annotation lets a JAXBContext created for this package
 * find the classes through it.
 */
package com.priretec.courier.action.handlers.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Фабрика JAXB для создания сущностей в пакете com.priretec.courier.action.handlers.jaxb
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Nested wrappers and lists are not pre-built here; callers attach children through setters or
	 * through the lazily created lists.
	 */
	public CERTS createCERTS() {
		return new CERTS();
	}

	public CMPVIEW createCMPVIEW() {
		return new CMPVIEW();
	}

	public CMPTAX createCMPTAX() {
		return new CMPTAX();
	}

	public CACERT createCACERT() {
		return new CACERT();
	}

	public CMPTAXLIST createCMPTAXLIST() {
		return new CMPTAXLIST();
	}

	public CMPMNGSIGN createCMPMNGSIGN() {
		return new CMPMNGSIGN();
	}

	public RRegistration createRRegistration() {
		return new RRegistration();
	}

	public CMPKPPLIST createCMPKPPLIST() {
		return new CMPKPPLIST();
	}

	public CMPKPP createCMPKPP() {
		return new CMPKPP();
	}

	public CMPMANAGERLIST createCMPMANAGERLIST() {
		return new CMPMANAGERLIST();
	}

	public COMPANY createCOMPANY() {
		return new COMPANY();
	}

	public CMPMANAGER createCMPMANAGER() {
		return new CMPMANAGER();
	}

	public CACERTLIST createCACERTLIST() {
		return new CACERTLIST();
	}

	public CMPMNGSIGNLST createCMPMNGSIGNLST() {
		return new CMPMNGSIGNLST();
	}

	public CRYPTCERT createCRYPTCERT() {
		return new CRYPTCERT();
	}

}
