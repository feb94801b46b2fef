// Stand-in for the host platform's document destinations (table DocDestination).
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.util.DBMS;

public class DocDestinationManager {

	private final DBMS db;

	public DocDestinationManager(DBMS db) {
		this.db = db;
	}

	public List<DocDestination> getDestinations(Doc doc) throws SQLException {
		return doc.getDestinations();
	}

	/**
	 * Читает адресатов сохраненного документа.
	 */
	public List<DocDestination> loadDestinations(Doc doc) {
		List<DocDestination> result = new ArrayList<DocDestination>();
		if (doc.getDBID() == 0)
			return result;
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("SELECT Org, State, BatchFileName FROM DocDestination WHERE Doc=?")) {
			st.setInt(1, doc.getDBID());
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					DocDestination d = new DocDestination(doc.getDBID(), rs.getInt(1), rs.getInt(2));
					d.setBatchFileName(rs.getString(3));
					result.add(d);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения адресатов документа " + doc, e);
		} finally {
			db.releaseConnection();
		}
		return result;
	}

	/**
	 * Адресаты по умолчанию: у отправляемого типа - корреспонденты организации документа, если
	 * такой корреспондент один; иначе адресаты не меняются.
	 */
	public void setDefaultDestinations(Doc doc) throws SQLException {
		if (!doc.getType().canBeSended())
			return;
		LocalOrg org = doc.getOrgOwned() != null ? doc.getOrgOwned() : Session.getSession().getCurrentOrg();
		List<ExternalOrg> orgs = Session.getCoreManager().getOrgManager().getExternalOrgsByLocalOrg(org);
		if (orgs.size() == 1)
			setDestinations(doc, Collections.singletonList(new DocDestination(orgs.get(0))));
	}

	/**
	 * Назначает адресатов документа; у сохраненного документа они сразу записываются в базу данных.
	 */
	public void setDestinations(Doc doc, List<DocDestination> destinations) throws SQLException {
		List<DocDestination> list = new ArrayList<DocDestination>(destinations);
		doc.getDestinations().clear();
		doc.getDestinations().addAll(list);
		if (doc.getDBID() == 0)
			return;
		db.lockConnection();
		try {
			try (PreparedStatement st = db.prepareStatement("DELETE FROM DocDestination WHERE Doc=?")) {
				st.setInt(1, doc.getDBID());
				st.executeUpdate();
			}
			try (PreparedStatement st = db.prepareStatement(
					"INSERT INTO DocDestination (Doc, Org, State, BatchFileName) VALUES (?,?,?,?)")) {
				for (DocDestination d : list) {
					st.setInt(1, doc.getDBID());
					st.setInt(2, d.getOrgId());
					st.setInt(3, d.getState());
					st.setString(4, d.getBatchFileName());
					st.executeUpdate();
				}
			}
		} finally {
			db.releaseConnection();
		}
	}
}
