/*
 * Describes one document inside a transport packet. Flags for encryption and compression,
 * identifiers, type codes and the original file name become attributes, while the content
 * reference and the signatures become the child elements содержимое and подпись, in that order.
 * Field access means the annotated fields, not the accessors, decide what is written, so renaming
 * a getter leaves the XML unchanged.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Свойства документа: признаки, содержимое и подписи.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"contentProperty",
	"signProperty"
})
@XmlRootElement
public class DocumentPropertys {

	/*
	 * признак зашифровки
	 */
	@XmlAttribute(name = "зашифрован")
	private boolean isCrypted;

	/*
	 * признак сжатия
	 */
	@XmlAttribute(name = "сжат")
	private boolean isZipped;

	/*
	 * идентификатор документа
	 */
	@XmlAttribute(name = "идентификаторДокумента")
	private String documentID;

	/*
	 * тип документа
	 */
	@XmlAttribute(name = "типДокумента")
	private String documentType;

	/*
	 * тип содержимого
	 */
	@XmlAttribute(name = "типСодержимого")
	private String contentsType;

	/*
	 * имя файла
	 */
	@XmlAttribute(name = "исходноеИмяФайла")
	private String fileNeme;

	/*
	 * тег документа <содержимое>
	 */
	@XmlElement(name = "содержимое")
	private TagFileName contentProperty;

	/*
	 * Множество подписей, заверяющих документ.
	 */
	@XmlElement(name = "подпись")
	private List<SignProperty> signProperty = new ArrayList<SignProperty>();
	
	// Like the other attributes, it is left out of propOrder, which orders child elements only; a
	// null value means the attribute is not written at all.
	@XmlAttribute(name = "кодТипаДокумента")
	private String codeDocument;

	public DocumentPropertys() {
		super();
	}

	// The flags are primitive booleans, so they are always written, as false when never set, and
	// an absent attribute reads back as false.
	public boolean isCrypted() {
		return isCrypted;
	}

	public void setCrypted(boolean crypted) {
		this.isCrypted = crypted;
	}

	public boolean isZipped() {
		return isZipped;
	}

	public void setZipped(boolean zipped) {
		isZipped = zipped;
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(final String documentType) {
		this.documentType = documentType;
	}

	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(final String contentsType) {
		this.contentsType = contentsType;
	}

	public String getFileNeme() {
		return fileNeme;
	}

	public void setFileNeme(final String fileNeme) {
		this.fileNeme = fileNeme;
	}

	public TagFileName getContentProperty() {
		return contentProperty;
	}

	public void setContentProperty(final TagFileName contentProperty) {
		this.contentProperty = contentProperty;
	}

	
	
	public String getCodeDocument() { 
	    return codeDocument;
	     } 
	 
   public void setCodeDocument(String value) { 
	    this.codeDocument = value;
	     } 

	
	// Returns the live list, so additions made through it or through addSignProperty both reach
	// the XML; each entry becomes one подпись element in insertion order.
	public List<SignProperty> getSignProperty() {
		return signProperty;
	}

	public void addSignProperty(final SignProperty signProperty) {
		if (this.signProperty == null) {
			this.signProperty = new ArrayList<SignProperty>();
		}
		this.signProperty.add(signProperty);
	}

}
