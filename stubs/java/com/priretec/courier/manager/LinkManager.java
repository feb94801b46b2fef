// Stand-in for the host platform's document links (table DocLink).
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.util.DBMS;

public class LinkManager {

	private final DBMS db;

	public LinkManager(DBMS db) {
		this.db = db;
	}

	/**
	 * Связи документа: созданные им и (как обратные) созданные другими документами.
	 */
	public List<Link> getLinks(Doc doc) throws SQLException {
		List<Link> links = new ArrayList<Link>();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(
				"SELECT ID, Doc, LinkDoc, Name, Caption FROM DocLink WHERE Doc=? OR LinkDoc=? ORDER BY ID")) {
			st.setInt(1, doc.getDBID());
			st.setInt(2, doc.getDBID());
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					boolean feedback = rs.getInt(2) != doc.getDBID();
					links.add(new Link(rs.getInt(1), doc, null, feedback ? rs.getInt(2) : rs.getInt(3), rs.getString(4),
							rs.getString(5), feedback));
				}
			}
		} finally {
			db.releaseConnection();
		}
		return links;
	}

	public void saveLinks(Iterator<Link> links) throws SQLException {
		while (links.hasNext())
			saveLink(links.next());
	}

	/**
	 * Записывает новую связь (если ее еще нет в базе) или удаляет помеченную на удаление.
	 * Связь, один из документов которой еще не сохранен, ждет следующего сохранения.
	 */
	public void saveLink(Link link) throws SQLException {
		db.lockConnection();
		try {
			if (link.isDelete()) {
				if (link.getDBID() != 0)
					try (PreparedStatement st = db.prepareStatement("DELETE FROM DocLink WHERE ID=?")) {
						st.setInt(1, link.getDBID());
						st.executeUpdate();
					}
				return;
			}
			if (link.getDBID() != 0 || link.getDoc().getDBID() == 0 || link.getLinkDoc().getDBID() == 0)
				return;
			Doc from = link.isFeedback() ? link.getLinkDoc() : link.getDoc();
			Doc to = link.isFeedback() ? link.getDoc() : link.getLinkDoc();
			try (PreparedStatement st = db.prepareStatement("SELECT ID FROM DocLink WHERE Doc=? AND LinkDoc=?")) {
				st.setInt(1, from.getDBID());
				st.setInt(2, to.getDBID());
				try (ResultSet rs = st.executeQuery()) {
					if (rs.next()) {
						link.setDBID(rs.getInt(1));
						return;
					}
				}
			}
			try (PreparedStatement st = db.getConnection().prepareStatement(
					"INSERT INTO DocLink (Doc, LinkDoc, Name, Caption) VALUES (?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
				st.setInt(1, from.getDBID());
				st.setInt(2, to.getDBID());
				st.setString(3, link.getName());
				st.setString(4, link.getCaption());
				st.executeUpdate();
				try (ResultSet rs = st.getGeneratedKeys()) {
					rs.next();
					link.setDBID(rs.getInt(1));
				}
			}
		} finally {
			db.releaseConnection();
		}
	}
}
