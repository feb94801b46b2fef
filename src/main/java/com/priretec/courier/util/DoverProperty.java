package com.priretec.courier.util;

/**
 * Plain holder for an id, a number and start and end dates. The dates are kept as strings exactly
 * as given. They are not parsed, and nothing checks that the start comes before the end.
 */
public class DoverProperty {
	
	
	private int dovId;
	
	private String dovNumber;
	
	private String dovDateStart;
	
	private String dovDateEnd;


	/**
	 * @return Returns the dovDateEnd.
	 */
	public String getDovDateEnd() {
		return dovDateEnd;
	}
	/**
	 * @param dovDateEnd The dovDateEnd to set.
	 */
	public void setDovDateEnd(String dovDateEnd) {
		this.dovDateEnd = dovDateEnd;
	}
	/**
	 * @return Returns the dovId.
	 */
	public int getDovId() {
		return dovId;
	}
	/**
	 * @param dovId The dovId to set.
	 */
	public void setDovId(int dovId) {
		this.dovId = dovId;
	}
	/**
	 * @return Returns the dovNumber.
	 */
	public String getDovNumber() {
		return dovNumber;
	}
	/**
	 * @param dovNumber The dovNumber to set.
	 */
	public void setDovNumber(String dovNumber) {
		this.dovNumber = dovNumber;
	}
	/**
	 * @return Returns the dovDateStart.
	 */
	public String getDovDateStart() {
		return dovDateStart;
	}
	/**
	 * @param dovDateStart The dovDateStart to set.
	 */
	public void setDovDateStart(String dovDateStart) {
		this.dovDateStart = dovDateStart;
	}

	/**
	 * @param dovId id.
	 * @param dovNumber number.
	 * @param dovDateStart Date start of dover.
	 * @param dovDateEnd Date end of dover.
	 */
	public DoverProperty(int dovId, String dovNumber, String dovDateStart, String dovDateEnd) {
		super();
		this.dovId = dovId;
		this.dovNumber = dovNumber;
		this.dovDateStart = dovDateStart;
		this.dovDateEnd = dovDateEnd;
	}
}
