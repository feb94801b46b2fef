// Stand-in for the host platform's task that reads the received packets of local organisations into documents (through the exchange engine's receive).
package com.priretec.courier.action.multiaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParams;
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
				int lastDoc = lastDocID();
				if (!new ExchangeEngine(Courier.getInstance(), reportStream()).receive(Collections.singletonList(org.getSystemName())))
					registerTaskError("Не все принятые пакеты организации " + org + " прочитаны", null);
				for (Doc doc : newDocs(lastDoc, org))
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

	private static int lastDocID() throws SQLException {
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("SELECT COALESCE(MAX(ID), 0) FROM Doc"); ResultSet rs = st.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Документы своей организации org, сохраненные после документа lastDoc.
	 */
	private static List<Doc> newDocs(int lastDoc, LocalOrg org) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("SELECT ID FROM Doc WHERE ID>? AND OwnerOrg=? ORDER BY ID")) {
			st.setInt(1, lastDoc);
			st.setInt(2, org.getDBID());
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next())
					ids.add(rs.getInt(1));
			}
		} finally {
			db.releaseConnection();
		}
		List<Doc> docs = new ArrayList<Doc>();
		for (int id : ids)
			docs.add(DocumentFactory.getInstance().getDocument(id));
		return docs;
	}
}
