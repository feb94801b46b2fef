// Stand-in for the host platform's event "a folder's content changed" (a document came, went or changed).
package com.priretec.courier.doc.event;

import java.util.EventObject;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;

public class FolderChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** Код изменения (например 1 - документ удален из папки); 0 - содержимое папки вообще. */
	private final int kind;
	private final Doc doc;
	private final boolean refreshFolder;
	private final boolean refreshDoc;

	public FolderChangeEvent(Folder folder, int kind, Doc doc, boolean refreshFolder, boolean refreshDoc) {
		super(folder);
		this.kind = kind;
		this.doc = doc;
		this.refreshFolder = refreshFolder;
		this.refreshDoc = refreshDoc;
	}

	public Folder getFolder() {
		return (Folder) getSource();
	}

	public int getKind() {
		return kind;
	}

	public Doc getDoc() {
		return doc;
	}

	public boolean isRefreshFolder() {
		return refreshFolder;
	}

	public boolean isRefreshDoc() {
		return refreshDoc;
	}
}
