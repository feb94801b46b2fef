// Stand-in for the host platform's listener of the errors of a process or task over documents.
package com.priretec.courier.action.multiaction;

import com.priretec.courier.process.ProcessResult;

public interface IProcessListener {

	/** Ошибка на одном документе (или всей задачи, если документа нет). */
	void registerTaskError(ProcessResult result);

	/** Ошибка задачи с сообщением и причиной (причина может быть null). */
	void registerTaskError(String message, Exception ex);
}
