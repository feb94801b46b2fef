/*
 * Contract for one document inside an exchange packet: its bytes, file names, identifiers, type
 * and content type, a list of signatures, zipped and crypted flags and a comment. MNSDocumentIn
 * stores each value as given, and MNSDocumentOut fills these values from a stored document.
 */
package com.priretec.courier.format.legacy.format190R;

import java.util.List;

public interface IMNSDocument {

	public abstract byte[] getContent();

	public abstract List<MNSSign> getSigns();

	public abstract String getFileName();

	public abstract String getOriginalFileName();

	public abstract String getId();

	public abstract String getType();

	public abstract String getContentType();

	public abstract void setId(String id);
	
	public abstract void setContentType(String contentType);

	public abstract void setType(String type);

	public abstract void setFileName(String t);

	public abstract void setOriginalFileName(String t);

	/**
	 * Appends one signature; no method in this interface replaces the whole list.
	 */
	public abstract void addSign(MNSSign t);

	public abstract void setContent(byte[] t);

	public abstract boolean isZipped();

	public abstract void setZipped(boolean isZipped);

	public abstract boolean isCrypted();

	public abstract void setCrypted(boolean isCrypted);

	public abstract void setCommentFile(String comment);

	public abstract String getCommentFile();
}
