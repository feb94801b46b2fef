// Stand-in for the host platform's send batch (table SendBatch): one packet file sent to a correspondent, with its documents.
package com.priretec.courier.format;

import com.priretec.courier.doc.Org;

public class SendBatch {

	private int dbid;
	private final Org from;
	private final Org to;
	private final String fileName;

	/**
	 * Пакет отправленного файла fileName от организации from организации to.
	 */
	public SendBatch(Org from, Org to, String fileName) {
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
