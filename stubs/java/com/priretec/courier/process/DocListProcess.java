// Stand-in for the host platform's process over a list of documents: execute(Doc) for each document of an iterator, with document locks.
package com.priretec.courier.process;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.waitpls.IProgressIndicator;

public abstract class DocListProcess extends DocProcess {

	/** Документы, захваченные процессами этой программы. */
	private static final Set<Integer> LOCKED = new HashSet<Integer>();

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		return execute(pi, new UtilDocIterator(docList.iterator(), docList.size()));
	}

	/**
	 * Обрабатывает документы итератора по одному, пока пользователь не прервет;
	 * ошибка документа регистрируется, обработка продолжается.
	 */
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		return executeEach(pi, docIterator);
	}

	/**
	 * Захватывает документы на время обработки; документ, уже захваченный другим процессом,
	 * не дает захватить ни одного.
	 */
	protected void putSMLLock(List<Doc> docList) throws ECheckFailed {
		synchronized (LOCKED) {
			for (Doc doc : docList)
				if (doc.getDBID() != 0 && LOCKED.contains(doc.getDBID()))
					throw new ECheckFailed("Документ " + doc + " уже обрабатывается");
			for (Doc doc : docList)
				if (doc.getDBID() != 0)
					LOCKED.add(doc.getDBID());
		}
	}

	protected void removeSMLLock(List<Doc> docList) {
		synchronized (LOCKED) {
			for (Doc doc : docList)
				LOCKED.remove(doc.getDBID());
		}
	}
}
