package com.priretec.courier.action.handlers;

/**
 * Набор счетчиков для нумерации документов.<br>
 * Сортируема
 */
public class DocImportCounters implements Comparable<DocImportCounters> {

	private String docType;
	private String year;
	private String count;
	private String orgSystemName;
	private String id;

	public String getDocType() {
		return docType;
	}

	public String getYear() {
		return year;
	}

	public String getCount() {
		return count;
	}

	public String getOrgSystemName() {
		return orgSystemName;
	}

	public String getId() {
		return id;
	}

	public DocImportCounters(String docType, String year, String count, String orgSystemName, String id) {
		this.docType = docType;
		this.year = year;
		this.count = count;
		this.orgSystemName = orgSystemName;
		this.id = id;
	}

	/**
	 * Counters with the same organization, year and case-insensitive type are ordered by count
	 * descending; counts 5 and 3 give -1. Other pairs are ordered by organization, type
	 * (case-insensitive) and year. Counts must parse as int.
	 */
	@Override
	public int compareTo(DocImportCounters o) {
		if (getOrgSystemName().equals(o.getOrgSystemName())
				&& getDocType().equalsIgnoreCase(o.getDocType()) && getYear().equals(o.getYear())) {
			int thisCounter = Integer.parseInt(getCount());
			int newCounter = Integer.parseInt(o.getCount());
			if (thisCounter == newCounter) {
				return 0;
			}
			if (thisCounter > newCounter) {
				return -1;
			}
			if (thisCounter < newCounter) {
				return 1;
			}
		}

		int c = getOrgSystemName().compareTo(o.getOrgSystemName());
		if (c == 0) {
			c = getDocType().compareToIgnoreCase(o.getDocType());
		}
		if (c == 0) {
			c = getYear().compareTo(o.getYear());
		}
		return c;
	}

	/**
	 * Same grouping as compareTo plus equal id; the count is ignored.
	 */
	public boolean isSame(DocImportCounters dic) {
		if (getOrgSystemName().equals(dic.getOrgSystemName())
				&& getDocType().equalsIgnoreCase(dic.getDocType()) && getYear().equals(dic.getYear())
				&& getId().equals(dic.getId())) {
			return true;
		}
		return false;
	}

}
