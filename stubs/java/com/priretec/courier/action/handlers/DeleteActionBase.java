// Stand-in for the host platform's delete action; a module refines it with DeleteAction<module> (which documents are main ones).
package com.priretec.courier.action.handlers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;

public class DeleteActionBase {

	/**
	 * Главный документ удаляется вместе со связанными с ним документами; без модуля главных
	 * документов нет.
	 */
	public boolean isMainDoc(Doc doc) {
		return false;
	}

	/**
	 * Удаляет документы; главный документ - вместе со связанными с ним (в обе стороны)
	 * документами, которые сами не главные. Возвращает удаленные документы.
	 */
	public List<Doc> delete(List<Doc> docs) throws SQLException {
		Set<Doc> toDelete = new LinkedHashSet<Doc>();
		for (Doc doc : docs) {
			toDelete.add(doc);
			if (!isMainDoc(doc))
				continue;
			for (Link link : doc.getContent().getLinkList()) {
				Doc linkDoc = link.getLinkDoc();
				if (linkDoc != null && !isMainDoc(linkDoc))
					toDelete.add(linkDoc);
			}
		}
		for (Doc doc : toDelete)
			DocumentFactory.getInstance().deleteDocument(doc, true);
		return new ArrayList<Doc>(toDelete);
	}
}
