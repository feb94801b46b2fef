// Stand-in for the host platform's helpers that pick head documents and their linked documents for a move.
package com.priretec.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.OrgLoaderService;

public class MoveDocUtils {

	/**
	 * Головные документы списка (по HeadDocUtils модуля текущей организации); null, если их нет.
	 */
	public static List<Doc> getHeadDocList(List<Doc> docs) throws SQLException {
		IHeadDocUtils headDocUtils = getHeadDocUtils();
		Set<Doc> heads = new LinkedHashSet<Doc>();
		for (Doc doc : docs)
			if (headDocUtils.isHeadDoc(doc.getType().getSystemName()))
				heads.add(doc);
		return heads.isEmpty() ? null : new ArrayList<Doc>(heads);
	}

	/**
	 * Головные документы списка и документы, связанные с каждым из них; пустой список, если
	 * головных нет.
	 */
	public static List<Doc> getDocAndLinkDocList(List<Doc> docs) throws SQLException {
		Set<Doc> result = new LinkedHashSet<Doc>();
		List<Doc> heads = getHeadDocList(docs);
		if (heads != null)
			for (Doc head : heads)
				result.addAll(getDocAndLinkDocList(head));
		return new ArrayList<Doc>(result);
	}

	/**
	 * Документ и связанные с ним документы.
	 */
	public static List<Doc> getDocAndLinkDocList(Doc doc) throws SQLException {
		Set<Doc> result = new LinkedHashSet<Doc>();
		result.add(doc);
		result.addAll(getLinkDocList(doc));
		return new ArrayList<Doc>(result);
	}

	/**
	 * Документы, связанные с документом его связями (приложения, описания, ответы на приложения),
	 * без повторов; документ, который сам связан с ним (например принятый, на который он ответ), не
	 * входит.
	 */
	public static List<Doc> getLinkDocList(Doc doc) throws SQLException {
		Set<Doc> result = new LinkedHashSet<Doc>();
		for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
			if (link != null && !link.isFeedback() && link.getLinkDoc() != null && !link.getLinkDoc().equals(doc))
				result.add(link.getLinkDoc());
		return new ArrayList<Doc>(result);
	}

	private static IHeadDocUtils getHeadDocUtils() {
		String name = "com.priretec.courier.util.HeadDocUtils"
				+ OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
		try {
			return (IHeadDocUtils) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Нет класса " + name + ": " + e, e);
		}
	}
}
