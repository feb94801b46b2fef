// Stand-in for the host platform's command that runs the incoming processing over the received documents of local organisations not processed yet.
package ru.priretec.courier.command;

import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.process.IncomeDocProcessManualInvoker;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;

/**
 * Документы папок "Income" организаций, еще не прошедшие входящую обработку
 * (IncomeDocProcessManualInvoker.isProcessed), проходят входящие процессы конфигурации модуля.
 */
public class ProcessIncomingCommand {

	private List<LocalOrg> orgs = new ArrayList<LocalOrg>();
	private IProgressIndicator indicator = new NullProgressIndicator();
	private IProcessListener listener;

	public void setLocalOrgs(List<LocalOrg> orgs) {
		this.orgs = orgs;
	}

	public void setProgressIndicator(IProgressIndicator indicator) {
		this.indicator = indicator;
	}

	public void setProcessListener(IProcessListener listener) {
		this.listener = listener;
	}

	public void execute() {
		for (LocalOrg org : orgs) {
			List<Doc> docs = new ArrayList<Doc>();
			try {
				Folder income = org.getRootFolder().getSubFolder(
						Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income"));
				if (income != null)
					for (Doc doc : Session.getCoreManager().getFolderManager().getDocuments(income))
						if (!IncomeDocProcessManualInvoker.isProcessed(doc))
							docs.add(doc);
			} catch (Exception ex) {
				if (listener != null)
					listener.registerTaskError("Ошибка чтения входящих документов организации " + org, ex);
				continue;
			}
			indicator.setProcessedInfo("Обработка входящих документов организации " + org);
			indicator.setSize(docs.size());
			int count = 0;
			for (Doc doc : docs) {
				try {
					IncomeDocProcessManualInvoker.processIncoming(doc);
				} catch (Exception ex) {
					if (listener != null)
						listener.registerTaskError(new ProcessResult(doc, ex));
				}
				indicator.setProgress(++count);
			}
		}
	}
}
