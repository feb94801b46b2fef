// Stand-in for the host platform's result of a process or check on one document.
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;

public class ProcessResult {

	/** Уровень результата: успех. */
	public static final int SUCCESS = 0;
	/** Уровень результата: ошибка. */
	public static final int ERROR = 2;

	private final Doc doc;
	private final String resume;
	private final Throwable failCause;
	private final int level;

	public ProcessResult(Doc doc) {
		this(doc, "", null, SUCCESS);
	}

	public ProcessResult(Doc doc, Exception cause) {
		this(doc, cause.getMessage(), cause, ERROR);
	}

	public ProcessResult(Doc doc, String resume) {
		this(doc, resume, null, ERROR);
	}

	public ProcessResult(Doc doc, String resume, int level) {
		this(doc, resume, null, level);
	}

	private ProcessResult(Doc doc, String resume, Throwable failCause, int level) {
		this.doc = doc;
		this.resume = resume;
		this.failCause = failCause;
		this.level = level;
	}

	public Doc getDoc() {
		return doc;
	}

	/**
	 * Текст результата для пользователя.
	 */
	public String getResume() {
		return resume;
	}

	public Throwable getFailCause() {
		return failCause;
	}

	public int getLevel() {
		return level;
	}

	public boolean isSuccess() {
		return level == SUCCESS;
	}

	@Override
	public String toString() {
		return isSuccess() ? "OK" : resume;
	}
}
