// Stand-in for the host platform's task that reads the received packets of local organisations into documents (through the exchange engine's receive).
package com.priretec.courier.action.multiaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.manager.DBRows;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ExchangeEngine;

/**
 * Принятые пакеты (файлы папок маршрутов от корреспондентов) читает прием программы: формат
 * обмена расшифровывает их и создает документы; о каждом новом документе организации сообщается
 * слушателям расшифровки.
 */
public class DecryptTask extends ProcessTask {

	private final List<IDecryptProcessListener> decryptListeners = new ArrayList<IDecryptProcessListener>();

	public void addDecryptProcessListener(IDecryptProcessListener listener) {
		decryptListeners.add(listener);
	}

	public void run(List<LocalOrg> orgs) {
		for (LocalOrg org : orgs) {
			report("Чтение принятых пакетов организации " + org);
			try {
				DBMS db = Session.getCoreManager().getDBMS();
				int lastDoc = DBRows.lastDocID(db);
				if (!new ExchangeEngine(Courier.getInstance(), reportStream()).receive(Collections.singletonList(org.getSystemName())))
					registerTaskError("Не все принятые пакеты организации " + org + " прочитаны", null);
				// документы своей организации, сохраненные при приеме
				for (Doc doc : DBRows.selectDocs(db, "SELECT ID FROM Doc WHERE ID>? AND OwnerOrg=? ORDER BY ID", lastDoc, org.getDBID()))
					for (IDecryptProcessListener listener : decryptListeners)
						listener.newDocFromFile(doc.getOrg(), org, fileName(doc), doc);
			} catch (Exception ex) {
				registerTaskError("Ошибка чтения принятых пакетов организации " + org, ex);
			}
		}
	}

	private static String fileName(Doc doc) {
		for (DocAttach attach : doc.getContent().getAttachList())
			return attach.getData().getTextParam(AttachParams.FileName);
		return "";
	}

}
