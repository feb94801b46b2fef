// Stand-in for the host platform's process over documents (run by a rule or a menu item): execute(Doc) on each document, with its results and listeners.
package com.priretec.courier.process;

import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.ui.waitpls.IProgressIndicator;

public abstract class DocProcess {

	private ProcessRule rule;
	private final List<IProcessListener> listeners = new ArrayList<IProcessListener>();
	private final List<ProcessResult> results = new ArrayList<ProcessResult>();

	/**
	 * Правило, которым запущен процесс; процесс, созданный без правила, работает без окна.
	 */
	public ProcessRule getRule() {
		if (rule == null)
			rule = new ProcessRule(getClass().getSimpleName());
		return rule;
	}

	public void setRule(ProcessRule rule) {
		this.rule = rule;
	}

	/**
	 * Обработка одного документа; false - документ не обработан (без ошибки).
	 */
	public abstract boolean execute(Doc doc) throws Exception;

	/**
	 * Обрабатывает документы по одному; ошибка документа регистрируется, обработка продолжается.
	 */
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
		return executeEach(pi, new UtilDocIterator(docList.iterator(), docList.size()));
	}

	/**
	 * Обрабатывает документы итератора по одному, пока пользователь не прервет; ошибка документа
	 * регистрируется, обработка продолжается.
	 */
	List<ProcessResult> executeEach(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		pi.setSize(docIterator.size());
		int count = 0;
		while (docIterator.hasNext() && !pi.isCancelled()) {
			Doc doc = docIterator.next();
			try {
				execute(doc);
			} catch (Exception ex) {
				registerError(doc, ex);
			}
			pi.setProgress(++count);
		}
		return getProcessResult();
	}

	public void addProcessListener(IProcessListener listener) {
		listeners.add(listener);
	}

	/**
	 * Запоминает результат; результат с ошибкой передается слушателям.
	 */
	protected void fireProcessResult(ProcessResult result) {
		results.add(result);
		if (!result.isSuccess())
			for (IProcessListener listener : listeners)
				listener.registerTaskError(result);
	}

	protected void registerError(Doc doc, Exception ex) {
		fireProcessResult(new ProcessResult(doc, ex));
	}

	protected void registerError(Doc doc, String message) {
		fireProcessResult(new ProcessResult(doc, message));
	}

	/**
	 * Результаты, накопленные процессом, в порядке поступления.
	 */
	public List<ProcessResult> getProcessResult() {
		return new ArrayList<ProcessResult>(results);
	}
}
