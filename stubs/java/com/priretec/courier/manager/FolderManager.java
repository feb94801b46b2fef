// Stand-in for the host platform's folders (table Folder): the folder types of the module configuration and each local organisation's folder tree.
package com.priretec.courier.manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;
import com.priretec.util.DBMS;

public class FolderManager {

	private final DBMS db;
	private final Map<String, FolderType> types = new LinkedHashMap<String, FolderType>();
	private final Map<String, String> parents = new HashMap<String, String>();
	private final Map<Integer, Folder> folders = new HashMap<Integer, Folder>();

	public FolderManager(DBMS db) {
		this.db = db;
	}

	/**
	 * Регистрирует тип папки; parentType - системное имя типа родительской папки (null - корень).
	 */
	public void addFolderType(FolderType type, String parentType) {
		types.put(type.getSystemName(), type);
		parents.put(type.getSystemName(), parentType);
	}

	public FolderType getFolderTypeBySystemName(String systemName) {
		return types.get(systemName);
	}

	public List<FolderType> getFolderTypes() {
		return new ArrayList<FolderType>(types.values());
	}

	public Folder getFolder(int id) {
		return folders.get(id);
	}

	/**
	 * Дерево папок своей организации; недостающие папки создаются в базе данных.
	 */
	public RootFolder getRootFolder(LocalOrg org) {
		try {
			db.lockConnection();
			try {
				Map<Integer, Object[]> rows = new LinkedHashMap<Integer, Object[]>();
				try (PreparedStatement st = db.prepareStatement(
						"SELECT ID, Parent, FolderType, Name FROM Folder WHERE LocalOrg=? ORDER BY ID")) {
					st.setInt(1, org.getDBID());
					try (ResultSet rs = st.executeQuery()) {
						while (rs.next())
							rows.put(rs.getInt(1), new Object[] { rs.getInt(2), rs.getInt(3), rs.getString(4) });
					}
				}
				RootFolder root = null;
				for (Map.Entry<Integer, Object[]> e : rows.entrySet())
					if ((Integer) e.getValue()[0] == 0)
						root = new RootFolder(e.getKey(), org, (String) e.getValue()[2]);
				if (root == null)
					root = new RootFolder(insert(org, 0, 0, org.getName()), org, org.getName());
				folders.put(root.getDBID(), root);
				Map<String, Folder> byType = new HashMap<String, Folder>();
				for (Map.Entry<Integer, Object[]> e : rows.entrySet()) {
					FolderType type = typeByID((Integer) e.getValue()[1]);
					if (e.getKey() != root.getDBID() && type != null)
						byType.put(type.getSystemName(), new Folder(e.getKey(), org, type, (String) e.getValue()[2]));
				}
				for (FolderType type : types.values())
					if (!byType.containsKey(type.getSystemName()))
						byType.put(type.getSystemName(), null);
				for (FolderType type : types.values())
					place(org, root, type, byType);
				return root;
			} finally {
				db.releaseConnection();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения папок организации " + org, e);
		}
	}

	private Folder place(LocalOrg org, RootFolder root, FolderType type, Map<String, Folder> byType) throws SQLException {
		Folder folder = byType.get(type.getSystemName());
		if (folder != null && folders.containsKey(folder.getDBID()) && folders.get(folder.getDBID()) == folder)
			return folder;
		String parentType = parents.get(type.getSystemName());
		Folder parent = parentType == null ? root : place(org, root, types.get(parentType), byType);
		if (folder == null)
			folder = new Folder(insert(org, parent.getDBID(), type.getDBID(), type.getName()), org, type, type.getName());
		parent.getSubFolders().add(folder);
		byType.put(type.getSystemName(), folder);
		folders.put(folder.getDBID(), folder);
		return folder;
	}

	private FolderType typeByID(int id) {
		for (FolderType type : types.values())
			if (type.getDBID() == id)
				return type;
		return null;
	}

	private int insert(LocalOrg org, int parent, int type, String name) throws SQLException {
		try (PreparedStatement st = db.getConnection().prepareStatement(
				"INSERT INTO Folder (LocalOrg, Parent, FolderType, Name) VALUES (?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
			st.setInt(1, org.getDBID());
			st.setInt(2, parent);
			st.setInt(3, type);
			st.setString(4, name);
			st.executeUpdate();
			try (ResultSet rs = st.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * Документы папки в порядке создания.
	 */
	public List<Doc> getDocuments(Folder folder) throws SQLException {
		return DBRows.selectDocs(db, "SELECT ID FROM Doc WHERE Folder=? ORDER BY ID", folder.getDBID());
	}

	// == folder events and lookups (processes): the stand-in has no windows to redraw, so an event only goes
	// to the listeners added here, if any, and none while the value is adjusting; with none it has no effect ==
	private final List<java.util.function.Consumer<com.priretec.courier.doc.event.FolderChangeEvent>> folderListeners =
			new java.util.concurrent.CopyOnWriteArrayList<java.util.function.Consumer<com.priretec.courier.doc.event.FolderChangeEvent>>();
	private boolean valueIsAdjusting;

	public void addFolderListener(java.util.function.Consumer<com.priretec.courier.doc.event.FolderChangeEvent> listener) {
		folderListeners.add(listener);
	}

	/**
	 * true - идет серия изменений: события папок не рассылаются до false.
	 */
	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		this.valueIsAdjusting = valueIsAdjusting;
	}

	public void fireFolderContentChanged(Folder folder) {
		fireFolderContentChanged(new com.priretec.courier.doc.event.FolderChangeEvent(folder, 0, null, true, false));
	}

	public void fireFolderContentChanged(com.priretec.courier.doc.event.FolderChangeEvent event) {
		if (!valueIsAdjusting)
			for (java.util.function.Consumer<com.priretec.courier.doc.event.FolderChangeEvent> listener : folderListeners)
				listener.accept(event);
	}

	/**
	 * Документы папки в порядке создания.
	 */
	public com.priretec.courier.grouping.DocIterator getDocumentIterator(Folder folder) throws SQLException {
		List<Doc> docs = getDocuments(folder);
		return new com.priretec.courier.process.UtilDocIterator(docs.iterator(), docs.size());
	}

	/**
	 * Папка по системному имени своей организации и пути от ее корня (Folder.toString()), например
	 * "ORG/Исходящие/К отправке"; null, если такой нет.
	 */
	public Folder getFolderByName(String name) {
		for (LocalOrg org : com.priretec.courier.app.Session.getCoreManager().getOrgManager().getLocalOrgs()) {
			if (!name.startsWith(org.getSystemName() + "/"))
				continue;
			Folder folder = org.getRootFolder();
			for (String part : name.substring(org.getSystemName().length() + 1).split("/")) {
				if (folder == null || part.isEmpty())
					continue;
				Folder next = null;
				for (com.priretec.courier.basic.IFolder sub : folder.getSubFolders())
					if (((Folder) sub).getName().equals(part))
						next = (Folder) sub;
				folder = next;
			}
			if (folder != null)
				return folder;
		}
		return null;
	}
}
