// Stand-in for the host platform's process that moves documents into a folder.
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.proc.check.ECheckFailed;

public class MoveDoc extends DocListProcess {

	private final Folder folder;
	private final boolean runProcesses;

	/**
	 * runProcesses: после переноса над документом выполняются входящие процессы его типа.
	 */
	public MoveDoc(Folder folder, boolean runProcesses) {
		this.folder = folder;
		this.runProcesses = runProcesses;
	}

	@Override
	public boolean execute(Doc doc) throws Exception {
		if (folder == null)
			throw new ECheckFailed("Не задана папка для переноса документа " + doc);
		doc.setFolder(folder);
		DocumentFactory.getInstance().saveDocument(doc);
		if (runProcesses)
			IncomeDocProcessManualInvoker.processIncoming(doc);
		return true;
	}
}
