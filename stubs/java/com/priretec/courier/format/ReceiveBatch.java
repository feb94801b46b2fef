// Stand-in for the host platform's receive batch (table ReceiveBatch): one packet file received from a correspondent, with its documents.
package com.priretec.courier.format;

import com.priretec.courier.doc.Org;

public class ReceiveBatch {

	private int dbid;
	private final Org from;
	private final Org to;
	private final String fileName;

	/**
	 * Пакет принятого файла fileName от организации from организации to.
	 */
	public ReceiveBatch(Org from, Org to, String fileName) {
		this.from = from;
		this.to = to;
		this.fileName = fileName;
	}

	public int getDBID() {
		return dbid;
	}

	public void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public Org getFrom() {
		return from;
	}

	public Org getTo() {
		return to;
	}

	/**
	 * Имя файла пакета.
	 */
	public String getFileName() {
		return fileName;
	}

	@Override
	public String toString() {
		return fileName;
	}
}
