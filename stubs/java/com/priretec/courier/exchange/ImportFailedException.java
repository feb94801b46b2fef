// Stand-in for the host platform's exception of an import that finished with errors.
package com.priretec.courier.exchange;

import java.util.List;

import com.priretec.courier.process.ProcessResult;

/**
 * An import that imported count documents and met the errors of results.
 */
public class ImportFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int count;
	private final List<ProcessResult> results;

	public ImportFailedException(String message, int count, List<ProcessResult> results) {
		super(message);
		this.count = count;
		this.results = results;
	}

	public int getCount() {
		return count;
	}

	public List<ProcessResult> getResults() {
		return results;
	}
}
