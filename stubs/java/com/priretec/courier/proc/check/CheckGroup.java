// Stand-in for the host platform's check group of a document type: its checks, run on save.
package com.priretec.courier.proc.check;

import java.util.List;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.process.ProcessResult;

public class CheckGroup {

	private final List<AbstractCheckProc> checks;

	public CheckGroup(List<AbstractCheckProc> checks) {
		this.checks = checks;
	}

	/**
	 * Проверяет документ до первой непройденной проверки.
	 */
	public ProcessResult checkDoc(DocContent dc) {
		for (AbstractCheckProc check : checks) {
			try {
				check.checkDoc(dc);
			} catch (ECheckFailed e) {
				return new ProcessResult(dc.getOwnedDoc(), e);
			} catch (RuntimeException e) {
				return new ProcessResult(dc.getOwnedDoc(), new ECheckFailed(check.getTitle() + ": " + e, e));
			}
		}
		return new ProcessResult(dc.getOwnedDoc());
	}
}
