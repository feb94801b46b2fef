// Stand-in for the host platform's document attachment: its type and data, stored in DocAttach, AttachParams and ATTACHSTORE.
package com.priretec.courier.doc;

import java.sql.SQLException;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.util.DBMS;

public class DocAttach {

	private int dbid;
	private final AttachData data;
	private boolean removeSource;

	public DocAttach(AttachType type) {
		this(new AttachData(type));
	}

	public DocAttach(AttachData data) {
		this.data = data;
	}

	public int getDBID() {
		return dbid;
	}

	void setDBID(int dbid) {
		this.dbid = dbid;
	}

	public AttachType getAttachType() {
		return data.getType();
	}

	public AttachData getData() {
		return data;
	}

	public void setDataFile(java.io.File file) {
		data.setSource(file);
	}

	/**
	 * Удалить исходный файл данных после сохранения вложения.
	 */
	public void setRemoveSource(boolean removeSource) {
		this.removeSource = removeSource;
	}

	public boolean isRemoveSource() {
		return removeSource;
	}

	/**
	 * Сохраняет вложение документа doc под номером num.
	 */
	public void save(DBMS db, Doc doc, int num) throws SQLException {
		DocumentFactory.getInstance().saveAttach(db, doc, this, num);
	}

	@Override
	public String toString() {
		return data.getAnchor();
	}
}
