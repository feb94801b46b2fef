/*
 * Holds five strings given to the constructor, each readable and replaceable through a getter and
 * setter, with no validation or null checks.
 */
package ru.priretec.courier.deploy.nalog.exchange;

public class FileMaskParameters {
	
	private String name_attach;
	private String type_attach;
	private String mask_attach;
	private String attachfile;
	private String typeInfo;
	
	/**
	 * Arguments are stored in the order given, and any of them may be null.
	 */
	public FileMaskParameters( String name_attach, String type_attach, String mask_attach, String attachfile, String typeInfo ) {
		this.name_attach = name_attach;
		this.type_attach = type_attach;
		this.mask_attach = mask_attach;
		this.attachfile = attachfile;
		this.typeInfo = typeInfo;
	}

	public String getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}

	public String getName_attach() {
		return name_attach;
	}
	
	/**
	 * Accessors for the attachfile field use the AttachFile spelling, unlike the underscore names
	 * of the other fields.
	 */
	public String getAttachFile() {
		return attachfile;
	}

	public void setName_attach(String name_attach) {
		this.name_attach = name_attach;
	}

	public String getType_attach() {
		return type_attach;
	}

	public void setType_attach(String type_attach) {
		this.type_attach = type_attach;
	}

	public String getMask_attach() {
		return mask_attach;
	}

	public void setMask_attach(String mask_attach) {
		this.mask_attach = mask_attach;
	}
	
	public void setAttachFile(String attachfile) {
		this.attachfile = attachfile;
	}

}
