// Stand-in for the host platform's task that moves the sent documents of the "ToSend" folders into the "Sent" folders.
package com.priretec.courier.action.multiaction;

import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.process.ProcessResult;

import ru.priretec.courier.core.ExchangeEngine;

/**
 * Отправленный документ - в состоянии "Отправлен" (ExchangeEngine.STATE_SENT); задача переносит
 * такие документы папок "ToSend" своих организаций в их папки "Sent".
 */
public class MoveDocsToSentFolderTask extends ProcessTask {

	public void run() {
		FolderManager folders = Session.getCoreManager().getFolderManager();
		for (LocalOrg org : Session.getCoreManager().getOrgManager().getLocalOrgs()) {
			Folder toSend = org.getRootFolder().getSubFolder(folders.getFolderTypeBySystemName("ToSend"));
			Folder sent = org.getRootFolder().getSubFolder(folders.getFolderTypeBySystemName("Sent"));
			if (toSend == null || sent == null)
				continue;
			List<Doc> docs;
			try {
				docs = folders.getDocuments(toSend);
			} catch (Exception ex) {
				registerTaskError("Ошибка чтения папки " + toSend + " организации " + org, ex);
				continue;
			}
			indicator.setSize(docs.size());
			int count = 0;
			for (Doc doc : docs) {
				if (doc.getState() != null && doc.getState().getDBID() == ExchangeEngine.STATE_SENT) {
					try {
						doc.setFolder(sent);
						DocumentFactory.getInstance().saveDocument(doc);
						indicator.setProcessedInfo("Перенесен в \"" + sent.getName() + "\": " + doc);
					} catch (Exception ex) {
						registerTaskError(new ProcessResult(doc, ex));
					}
				}
				indicator.setProgress(++count);
			}
		}
	}
}
