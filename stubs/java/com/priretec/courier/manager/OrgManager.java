// Stand-in for the host platform's organisations (tables Org and LocalOrg), their abonent groups and recipient lists.
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.EDBException;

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

	/**
	 * Своя организация по системному имени; EDBObjectNotFound, если ее нет.
	 */
	public LocalOrg getLocalOrgBySystemName(String systemName) throws EDBObjectNotFound {
		for (Org org : find("Org.SystemName=?", systemName))
			if (org instanceof LocalOrg)
				return (LocalOrg) org;
		throw new EDBObjectNotFound("Нет своей организации " + systemName);
	}

	/**
	 * Корреспондент по системному имени; EDBObjectNotFound, если его нет.
	 */
	public ExternalOrg getExternalOrgBySystemName(String systemName) throws EDBObjectNotFound {
		for (Org org : find("Org.SystemName=?", systemName))
			if (org instanceof ExternalOrg)
				return (ExternalOrg) org;
		throw new EDBObjectNotFound("Нет корреспондента " + systemName);
	}

	public List<ExternalOrg> getExternalOrgs() {
		List<ExternalOrg> result = new ArrayList<ExternalOrg>();
		for (Org org : find("LocalOrg.Org IS NULL AND ?=1", 1))
			result.add((ExternalOrg) org);
		return result;
	}

	/**
	 * Все корреспонденты (внешние организации).
	 */
	public List<ExternalOrg> getExternalOrgList() {
		return getExternalOrgs();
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
			for (Org org : result)
				readSettings(org);
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения организаций", e);
		} finally {
			db.releaseConnection();
		}
		return result;
	}

	/**
	 * Соглашение об обмене (OrgExchange; без записи - соглашение по умолчанию из конфигурации
	 * модуля) и, для своей организации, ее папки и доступ к корреспондентам (LocalOrgSettings).
	 */
	private void readSettings(Org org) throws SQLException {
		ExchangeManager exchangeManager = Session.getCoreManager().getExchangeManager();
		List<Object[]> rows = DBRows.select(db, "SELECT Agreement FROM OrgExchange WHERE Org=?", org.getDBID());
		try {
			org.setExchangeAgreement(rows.isEmpty() ? exchangeManager.getDefaultExchangeAgreement()
					: exchangeManager.getExchangeAgreement((String) rows.get(0)[0]));
		} catch (EDBException e) {
			throw new IllegalStateException("Организация " + org + ": " + e.getMessage(), e);
		}
		if (!(org instanceof LocalOrg))
			return;
		LocalOrg localOrg = (LocalOrg) org;
		for (Object[] row : DBRows.select(db,
				"SELECT DefaultFolder, TrashFolder, ToAllOrgsAccess FROM LocalOrgSettings WHERE LocalOrg=?", org.getDBID())) {
			localOrg.setDefaultFolder(folderManager.getFolder(DBRows.intValue(row[0])));
			localOrg.setTrashFolder(folderManager.getFolder(DBRows.intValue(row[1])));
			localOrg.setToAllOrgsAccess(DBRows.boolValue(row[2]));
		}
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
			saveSettings(org);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Организация без соглашения об обмене получает соглашение по умолчанию.
	 */
	private void saveSettings(Org org) throws SQLException {
		if (org.getExchangeAgreement() == null)
			org.setExchangeAgreement(Session.getCoreManager().getExchangeManager().getDefaultExchangeAgreement());
		DBRows.update(db, "DELETE FROM OrgExchange WHERE Org=?", org.getDBID());
		if (org.getExchangeAgreement() != null)
			DBRows.update(db, "INSERT INTO OrgExchange (Org, Agreement) VALUES (?,?)", org.getDBID(),
					org.getExchangeAgreement().getName());
		if (!(org instanceof LocalOrg))
			return;
		LocalOrg localOrg = (LocalOrg) org;
		DBRows.update(db, "DELETE FROM LocalOrgSettings WHERE LocalOrg=?", org.getDBID());
		DBRows.update(db, "INSERT INTO LocalOrgSettings (LocalOrg, DefaultFolder, TrashFolder, ToAllOrgsAccess) VALUES (?,?,?,?)",
				org.getDBID(), folderID(localOrg, localOrg.getDefaultFolder()), folderID(localOrg, localOrg.getTrashFolder()),
				localOrg.isToAllOrgsAccess());
	}

	/**
	 * Идентификатор папки; у еще не записанной папки (из шаблона) - папки того же типа или имени
	 * в дереве организации; 0, если такой нет.
	 */
	private static int folderID(LocalOrg org, Folder folder) {
		if (folder == null || folder.getDBID() != 0 || org.getRootFolder() == null)
			return folder == null ? 0 : folder.getDBID();
		Folder same = folder.getType() != null ? org.getRootFolder().getSubFolder(folder.getType())
				: org.getRootFolder().getSubFolder(folder.getName());
		return same == null ? 0 : same.getDBID();
	}

	// == abonent groups (AbonentGroup, AbonentGroupOrgs, LocalOrgAbonents, UserGroupAbonents) ==

	/**
	 * Абонентская группа по имени; SQLException, если ее нет.
	 */
	public AbonentGroup getAbonentGroup(String name) throws SQLException {
		List<AbonentGroup> groups = groups("SELECT ID, Name FROM AbonentGroup WHERE Name=? ORDER BY ID", name);
		if (groups.isEmpty())
			throw new SQLException("Нет абонентской группы " + name);
		return groups.get(0);
	}

	public void save(AbonentGroup group) throws SQLException {
		if (group.getDBID() == 0)
			group.setDBID(DBRows.insert(db, "INSERT INTO AbonentGroup (Name) VALUES (?)", group.getName()));
		else
			DBRows.update(db, "UPDATE AbonentGroup SET Name=? WHERE ID=?", group.getName(), group.getDBID());
	}

	/**
	 * Абонентские группы своей организации.
	 */
	public List<AbonentGroup> getAbonentGroups(LocalOrg org) throws EDBException {
		try {
			return localOrgGroups(org);
		} catch (SQLException e) {
			throw new EDBException("Ошибка чтения абонентских групп организации " + org, e);
		}
	}

	private List<AbonentGroup> localOrgGroups(LocalOrg org) throws SQLException {
		return groups("SELECT AbonentGroup.ID, AbonentGroup.Name FROM AbonentGroup JOIN LocalOrgAbonents "
				+ "ON LocalOrgAbonents.AbonentGroup = AbonentGroup.ID WHERE LocalOrgAbonents.LocalOrg=? ORDER BY AbonentGroup.ID",
				org.getDBID());
	}

	/**
	 * Абонентские группы, которым адресует список получателей.
	 */
	public List<AbonentGroup> getAbonentGroups(RecipientList list) throws SQLException {
		return groups("SELECT AbonentGroup.ID, AbonentGroup.Name FROM AbonentGroup JOIN RecipientListAbonents "
				+ "ON RecipientListAbonents.AbonentGroup = AbonentGroup.ID WHERE RecipientListAbonents.RecipientList=? "
				+ "ORDER BY AbonentGroup.ID", list.getDBID());
	}

	/**
	 * Абонентские группы, доступные группе пользователей.
	 */
	public List<AbonentGroup> getAbonentGroups(UserGroup userGroup) throws SQLException {
		return groups("SELECT AbonentGroup.ID, AbonentGroup.Name FROM AbonentGroup JOIN UserGroupAbonents "
				+ "ON UserGroupAbonents.AbonentGroup = AbonentGroup.ID WHERE UserGroupAbonents.UserGroup=? "
				+ "ORDER BY AbonentGroup.ID", userGroup.getDBID());
	}

	public void setAbonentGroups(LocalOrg org, List<AbonentGroup> groups) throws SQLException {
		setLinks("LocalOrgAbonents", "LocalOrg", org.getDBID(), "AbonentGroup", groups);
	}

	/**
	 * Задает группы списка получателей; без списка (null) ничего не делает.
	 */
	public void setAbonentGroups(RecipientList list, List<AbonentGroup> groups) throws SQLException {
		if (list != null)
			AccessManager.setAccess(db, "RecipientList", list, groups);
	}

	public void setAbonentGroups(UserGroup userGroup, List<AbonentGroup> groups) throws SQLException {
		setLinks("UserGroupAbonents", "UserGroup", userGroup.getDBID(), "AbonentGroup", groups);
	}

	/**
	 * Корреспонденты абонентской группы.
	 */
	public List<ExternalOrg> getExternalOrgs(AbonentGroup group) throws SQLException {
		return orgs(DBRows.selectIds(db, "SELECT Org FROM AbonentGroupOrgs WHERE AbonentGroup=? ORDER BY Org", group.getDBID()));
	}

	/**
	 * Корреспонденты группы, если группа - одна из групп своей организации; иначе пустой список.
	 */
	public List<ExternalOrg> getAbonents(LocalOrg org, AbonentGroup group) throws SQLException {
		if (DBRows.select(db, "SELECT 1 FROM LocalOrgAbonents WHERE LocalOrg=? AND AbonentGroup=?", org.getDBID(),
				group.getDBID()).isEmpty())
			return new ArrayList<ExternalOrg>();
		return getExternalOrgs(group);
	}

	public void setAbonents(AbonentGroup group, List<ExternalOrg> abonents) throws SQLException {
		setLinks("AbonentGroupOrgs", "AbonentGroup", group.getDBID(), "Org", abonents);
	}

	/**
	 * Корреспонденты своей организации: все, если ей открыт доступ ко всем организациям, иначе
	 * корреспонденты ее абонентских групп.
	 */
	public List<ExternalOrg> getExternalOrgs(LocalOrg org) throws EDBException {
		if (org.isToAllOrgsAccess())
			return getExternalOrgs();
		try {
			return orgs(DBRows.selectIds(db, "SELECT DISTINCT AbonentGroupOrgs.Org FROM AbonentGroupOrgs JOIN LocalOrgAbonents "
					+ "ON LocalOrgAbonents.AbonentGroup = AbonentGroupOrgs.AbonentGroup WHERE LocalOrgAbonents.LocalOrg=? "
					+ "ORDER BY AbonentGroupOrgs.Org", org.getDBID()));
		} catch (SQLException e) {
			throw new EDBException("Ошибка чтения корреспондентов организации " + org, e);
		}
	}

	/**
	 * То же, что getExternalOrgs(LocalOrg).
	 */
	public List<ExternalOrg> getExternalOrgsByLocalOrg(LocalOrg org) throws EDBException {
		return getExternalOrgs(org);
	}

	// == recipient lists (RecipientList, RecipientListAbonents) ==

	public List<RecipientList> getRecipientLists() throws SQLException {
		List<RecipientList> result = new ArrayList<RecipientList>();
		for (Object[] row : DBRows.select(db, "SELECT ID, Name FROM RecipientList ORDER BY ID"))
			result.add(new RecipientList(DBRows.intValue(row[0]), (String) row[1]));
		return result;
	}

	/**
	 * Список получателей по идентификатору; null, если его нет.
	 */
	public RecipientList getRecipientList(int id) throws SQLException {
		for (Object[] row : DBRows.select(db, "SELECT ID, Name FROM RecipientList WHERE ID=?", id))
			return new RecipientList(DBRows.intValue(row[0]), (String) row[1]);
		return null;
	}

	public void save(RecipientList list) throws SQLException {
		if (list.getDBID() == 0)
			list.setDBID(DBRows.insert(db, "INSERT INTO RecipientList (Name) VALUES (?)", list.getName()));
		else
			DBRows.update(db, "UPDATE RecipientList SET Name=? WHERE ID=?", list.getName(), list.getDBID());
	}

	/**
	 * Корреспонденты групп списка получателей, доступных группе пользователей (null - без
	 * ограничения) и своей организации (null - без ограничения).
	 */
	public List<ExternalOrg> getRecipients(RecipientList list, UserGroup userGroup, LocalOrg org) throws SQLException {
		List<AbonentGroup> groups = getAbonentGroups(list);
		if (userGroup != null)
			groups.retainAll(getAbonentGroups(userGroup));
		if (org != null && !org.isToAllOrgsAccess())
			groups.retainAll(localOrgGroups(org));
		Set<ExternalOrg> result = new LinkedHashSet<ExternalOrg>();
		for (AbonentGroup group : groups)
			result.addAll(getExternalOrgs(group));
		return new ArrayList<ExternalOrg>(result);
	}

	// == user access (LocalOrgAccess) ==

	/**
	 * Свои организации, с которыми может работать пользователь.
	 */
	public List<LocalOrg> getLocalOrgsByUser(User user) throws SQLException {
		List<LocalOrg> result = new ArrayList<LocalOrg>();
		for (int id : DBRows.selectIds(db, "SELECT LocalOrg FROM LocalOrgAccess WHERE UserInfo=? ORDER BY LocalOrg",
				user.getDBID())) {
			Org org = getOrg(id);
			if (org instanceof LocalOrg)
				result.add((LocalOrg) org);
		}
		return result;
	}

	private List<AbonentGroup> groups(String sql, Object arg) throws SQLException {
		List<AbonentGroup> result = new ArrayList<AbonentGroup>();
		for (Object[] row : DBRows.select(db, sql, arg))
			result.add(new AbonentGroup(DBRows.intValue(row[0]), (String) row[1]));
		return result;
	}

	private List<ExternalOrg> orgs(List<Integer> ids) {
		List<ExternalOrg> result = new ArrayList<ExternalOrg>();
		for (int id : ids) {
			Org org = getOrg(id);
			if (org instanceof ExternalOrg)
				result.add((ExternalOrg) org);
		}
		return result;
	}

	private void setLinks(String table, String ownerColumn, int ownerID, String column, List<?> objects) throws SQLException {
		db.openTransaction();
		try {
			DBRows.update(db, "DELETE FROM " + table + " WHERE " + ownerColumn + "=?", ownerID);
			for (Object o : objects)
				DBRows.update(db, "INSERT INTO " + table + " (" + ownerColumn + ", " + column + ") VALUES (?,?)", ownerID,
						o instanceof Org ? ((Org) o).getDBID() : ((AbonentGroup) o).getDBID());
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}
}
