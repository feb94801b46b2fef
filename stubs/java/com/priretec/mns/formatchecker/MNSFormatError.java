// Stand-in for the format checker library (no served package): one error found in a report file.
package com.priretec.mns.formatchecker;

/**
 * An error of a checked file: where it is (line and column, from 1; 0 when the error concerns
 * the whole file), its code, the requisite (element, attribute or key) it concerns, and its text.
 */
public class MNSFormatError {

	private final int errorLine;
	private final int errorCol;
	private final String errorCode;
	private final String requisite;
	private final String errorDesc;

	public MNSFormatError(int errorLine, int errorCol, String errorCode, String requisite, String errorDesc) {
		this.errorLine = errorLine;
		this.errorCol = errorCol;
		this.errorCode = errorCode;
		this.requisite = requisite;
		this.errorDesc = errorDesc;
	}

	public int getErrorLine() {
		return errorLine;
	}

	public int getErrorCol() {
		return errorCol;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getRequisite() {
		return requisite;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	@Override
	public String toString() {
		return errorLine + ":" + errorCol + " " + errorCode + " " + requisite + " " + errorDesc;
	}
}
