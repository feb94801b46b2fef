// Stand-in for the host platform's document destination (a correspondent the document goes to), table DocDestination.
package com.priretec.courier.doc;

import com.priretec.courier.app.Session;

public class DocDestination {

	private final int docId;
	private final int orgId;
	private ExternalOrg targetOrg;
	private final int state;
	private String batchFileName;

	public DocDestination(ExternalOrg targetOrg) {
		this(0, targetOrg.getDBID(), 0);
		this.targetOrg = targetOrg;
	}

	public DocDestination(int docId, int orgId, int state) {
		this.docId = docId;
		this.orgId = orgId;
		this.state = state;
	}

	public int getDocId() {
		return docId;
	}

	public int getOrgId() {
		return orgId;
	}

	public int getState() {
		return state;
	}

	public ExternalOrg getTargetOrg() {
		if (targetOrg == null)
			targetOrg = (ExternalOrg) Session.getCoreManager().getOrgManager().getOrg(orgId);
		return targetOrg;
	}

	/**
	 * Имя файла пакета, в котором документ ушел этому адресату.
	 */
	public String getBatchFileName() {
		return batchFileName;
	}

	public void setBatchFileName(String batchFileName) {
		this.batchFileName = batchFileName;
	}

	@Override
	public String toString() {
		return String.valueOf(getTargetOrg());
	}
}
