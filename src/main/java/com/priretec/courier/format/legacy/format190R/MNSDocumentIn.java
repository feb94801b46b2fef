/*
 * Mutable holder behind IMNSDocument that also records whether the document is an attachment,
 * whether it belongs to a signature, and a numeric document type ID. Every setter stores its
 * argument without checks, and byte arrays are kept without copying, so callers share them.
 * MNSDocumentOut extends it and fills these fields from a stored document.
 */
package com.priretec.courier.format.legacy.format190R;

import java.util.ArrayList;
import java.util.List;

public class MNSDocumentIn implements IMNSDocument {

	/**
	 * Final and created once; getSigns returns this same list, so callers such as MNSDocumentOut
	 * add signatures through it directly.
	 */
	private final List<MNSSign> mnsSigns = new ArrayList<MNSSign>();
	private byte[] content = null;
	private String fileName = null;
	private String originalFileName = null;
	private String id;
	private String type;
	private String contentType;
	/**
	 * A new document counts as zipped and crypted until setZipped or setCrypted changes it.
	 */
	private boolean isZipped = true;
	private boolean isCrypted = true;
	private String comment = null;
	private boolean isAttachment = false;
	private int documentTypeID;
	
	//признак вложения относится подписи
	private boolean isSign = false;
	
	/**
	 * Appends to the existing signatures instead of replacing them, so two calls keep both
	 * batches; a null list makes addAll throw NullPointerException.
	 */
	public void setSigns(List<MNSSign> signs) {
		this.mnsSigns.addAll(signs);
	}

	@Override
	public byte[] getContent() {
		return this.content;
	}

	@Override
	public List<MNSSign> getSigns() {
		return mnsSigns;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getOriginalFileName() {
		return originalFileName;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFileName(String t) {
		this.fileName = t;
	}

	public void setOriginalFileName(String t) {
		this.originalFileName = t;
	}

	public void addSign(MNSSign t) {
		this.mnsSigns.add(t);
	}

	public void setContent(byte[] t) {
		this.content = t;
	}

	@Override
	public boolean isZipped() {
		return isZipped;
	}

	@Override
	public void setZipped(boolean isZipped) {
		this.isZipped = isZipped;
	}

	public boolean isCrypted() {
		return isCrypted;
	}

	public void setCrypted(boolean isCrypted) {
		this.isCrypted = isCrypted;
	}

	public void setCommentFile(String comment) {
		this.comment = comment;
	}

	@Override
	public String getCommentFile() {
		return this.comment;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSignProperty(boolean value) {
		this.isSign = value;
	}

	public boolean isAttachment() {
		return isAttachment;
	}

	public void setAttachment(boolean value) {
		this.isAttachment = value;
	}

	public int getDocumentTypeID() {
		return documentTypeID;
	}

	public void setDocumentTypeID(int documentTypeID) {
		this.documentTypeID = documentTypeID;
	}

}
