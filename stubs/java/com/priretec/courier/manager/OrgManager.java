// Stand-in for the host platform's organisations (tables Org and LocalOrg).
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.util.DBMS;

public class OrgManager {

	private static final String SELECT = "SELECT Org.ID, Org.SystemName, Org.Name, LocalOrg.Org, Org.IncomeBlocking, "
			+ "Org.OutgoingBlocking FROM Org LEFT JOIN LocalOrg ON LocalOrg.Org = Org.ID WHERE ";

	private final DBMS db;
	private final FolderManager folderManager;

	public OrgManager(DBMS db, FolderManager folderManager) {
		this.db = db;
		this.folderManager = folderManager;
	}

	/**
	 * Организация по идентификатору; null, если ее нет.
	 */
	public Org getOrg(int id) {
		List<Org> list = find("Org.ID=?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	public Org getOrgBySystemName(String systemName) {
		List<Org> list = find("Org.SystemName=?", systemName);
		return list.isEmpty() ? null : list.get(0);
	}

	public LocalOrg getLocalOrgBySystemName(String systemName) {
		Org org = getOrgBySystemName(systemName);
		return org instanceof LocalOrg ? (LocalOrg) org : null;
	}

	public ExternalOrg getExternalOrgBySystemName(String systemName) {
		for (Org org : find("Org.SystemName=?", systemName))
			if (org instanceof ExternalOrg)
				return (ExternalOrg) org;
		return null;
	}

	public List<ExternalOrg> getExternalOrgs() {
		List<ExternalOrg> result = new ArrayList<ExternalOrg>();
		for (Org org : find("LocalOrg.Org IS NULL AND ?=1", 1))
			result.add((ExternalOrg) org);
		return result;
	}

	public List<LocalOrg> getLocalOrgs() {
		List<LocalOrg> result = new ArrayList<LocalOrg>();
		for (Org org : find("LocalOrg.Org IS NOT NULL AND ?=1", 1))
			result.add((LocalOrg) org);
		return result;
	}

	private List<Org> find(String condition, Object value) {
		List<Org> result = new ArrayList<Org>();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(SELECT + condition + " ORDER BY Org.ID")) {
			st.setObject(1, value);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					if (rs.getObject(4) != null) {
						LocalOrg org = new LocalOrg(rs.getInt(1), rs.getString(2), rs.getString(3));
						org.setRootFolder(folderManager.getRootFolder(org));
						result.add(org);
					} else {
						ExternalOrg org = new ExternalOrg(rs.getInt(1), rs.getString(2), rs.getString(3));
						org.setIncomeDocsBlocking(rs.getBoolean(5));
						org.setOutgoingDocsBlocking(rs.getBoolean(6));
						result.add(org);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения организаций", e);
		} finally {
			db.releaseConnection();
		}
		return result;
	}

	/**
	 * Записывает организацию; новая получает идентификатор, своя - дерево папок.
	 */
	public void save(Org org) throws SQLException {
		db.lockConnection();
		try {
			boolean external = org instanceof ExternalOrg;
			if (org.getDBID() == 0) {
				try (PreparedStatement st = db.getConnection().prepareStatement(
						"INSERT INTO Org (SystemName, Name, IncomeBlocking, OutgoingBlocking) VALUES (?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS)) {
					st.setString(1, org.getSystemName());
					st.setString(2, org.getName());
					st.setBoolean(3, external && ((ExternalOrg) org).isIncomeDocsBlocking());
					st.setBoolean(4, external && ((ExternalOrg) org).isOutgoingDocsBlocking());
					st.executeUpdate();
					try (ResultSet rs = st.getGeneratedKeys()) {
						rs.next();
						org.setDBID(rs.getInt(1));
					}
				}
				if (org instanceof LocalOrg) {
					try (PreparedStatement st = db.prepareStatement("INSERT INTO LocalOrg (Org) VALUES (?)")) {
						st.setInt(1, org.getDBID());
						st.executeUpdate();
					}
					((LocalOrg) org).setRootFolder(folderManager.getRootFolder((LocalOrg) org));
				}
			} else {
				try (PreparedStatement st = db.prepareStatement(
						"UPDATE Org SET SystemName=?, Name=?, IncomeBlocking=?, OutgoingBlocking=? WHERE ID=?")) {
					st.setString(1, org.getSystemName());
					st.setString(2, org.getName());
					st.setBoolean(3, external && ((ExternalOrg) org).isIncomeDocsBlocking());
					st.setBoolean(4, external && ((ExternalOrg) org).isOutgoingDocsBlocking());
					st.setInt(5, org.getDBID());
					st.executeUpdate();
				}
			}
		} finally {
			db.releaseConnection();
		}
	}
}
