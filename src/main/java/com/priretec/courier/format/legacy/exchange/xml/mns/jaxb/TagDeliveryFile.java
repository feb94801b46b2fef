package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Without a name, the root element is <tagDeliveryFile>. The Cyrillic names apply only to the
 * child elements.
 */
@XmlRootElement
public class TagDeliveryFile {
	
	private TagValue idFile;
	private TagValue versionProg;
	private TagValue versionVormat;
	
	
	/*
	 * <element ref="{}ИдФайл"/>
				<element ref="{}ВерсПрог"/>
				<element ref="{}ВерсФорм"/>
				<element ref="{}Документ" maxOccurs="unbounded"/>
	 * 
	 */
	
	private DocumentsDeliveryAdvice documentsDeliveryAdvice;
	
	/**
	 * No-arg constructor used by JAXB to create this object while reading XML.
	 */
	public TagDeliveryFile() {
		super();
	}

	/**
	 * Creates a fully populated file. JAXB uses the no-arg constructor while reading XML.
	 */
	public TagDeliveryFile(TagValue idFile, TagValue versionProg,
			TagValue versionVormat,
			DocumentsDeliveryAdvice documentsDeliveryAdvice) {
		super();
		// documentsDeliveryAdvice is assigned directly while the other three go through setters,
		// so logic added to setDocumentsDeliveryAdvice would not run here.
		this.documentsDeliveryAdvice = documentsDeliveryAdvice;
		setIdFile(idFile);
		setVersionProg(versionProg);
		setVersionVormat(versionVormat);
	}

	/**
	 * @return the idFile
	 */
	
	@XmlElement(name="ИдФайл")
	public TagValue getIdFile() {
		return idFile;
	}

	/**
	 * @param idFile the idFile to set
	 */
	public void setIdFile(TagValue idFile) {
		this.idFile = idFile;
	}

	/**
	 * @return the versionProg
	 */
	@XmlElement(name="ВерсПрог")
	public TagValue getVersionProg() {
		return versionProg;
	}

	/**
	 * @param versionProg the versionProg to set
	 */
	public void setVersionProg(TagValue versionProg) {
		this.versionProg = versionProg;
	}

	/**
	 * @return the versionVormat
	 */
	@XmlElement(name="ВерсФорм")
	public TagValue getVersionVormat() {
		return versionVormat;
	}

	/**
	 * @param versionVormat the versionVormat to set
	 */
	public void setVersionVormat(TagValue versionVormat) {
		this.versionVormat = versionVormat;
	}

	/**
	 * @return the documentsDeliveryAdvice
	 */
	@XmlElement(name="Документ")
	public DocumentsDeliveryAdvice getDocumentsDeliveryAdvice() {
		return documentsDeliveryAdvice;
	}

	/**
	 * @param documentsDeliveryAdvice the documentsDeliveryAdvice to set
	 */
	public void setDocumentsDeliveryAdvice(
			DocumentsDeliveryAdvice documentsDeliveryAdvice) {
		this.documentsDeliveryAdvice = documentsDeliveryAdvice;
	}
	
	
	

	
	

}
