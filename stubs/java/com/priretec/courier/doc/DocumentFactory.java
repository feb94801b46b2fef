// Stand-in for the host platform's document store: creates, reads, saves, copies and deletes documents in the database (Doc, DocField, DocTableCell, DocAttach, AttachParams, ATTACHSTORE, DocLink).
package com.priretec.courier.doc;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.util.DBMS;

import ru.priretec.core.Log;

public class DocumentFactory {

	private static final DocumentFactory INSTANCE = new DocumentFactory();

	private final Map<Integer, Doc> cache = new HashMap<Integer, Doc>();
	private Session cacheSession;

	public static DocumentFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Кэш документов текущей сессии (у новой сессии - другая база данных).
	 */
	private Map<Integer, Doc> cache() {
		if (cacheSession != Session.getSession()) {
			cache.clear();
			cacheSession = Session.getSession();
		}
		return cache;
	}

	private DBMS db() {
		return Session.getCoreManager().getDBMS();
	}

	/**
	 * Новый документ текущей организации и пользователя.
	 */
	public Doc createDocument(DocType type) {
		Doc doc = new Doc(type);
		doc.setOrg(Session.getSession().getCurrentOrg());
		doc.setOwner(Session.getSession().getCurrentUser());
		doc.setNameLoaded(type.getName());
		return doc;
	}

	/**
	 * Новый документ; fill = заполнить его группой заполнения "New" типа документа.
	 */
	public Doc createDocument(DocType type, boolean fill) throws Exception {
		Doc doc = createDocument(type);
		if (fill && FillGroupManager.getInstance().isFillGroupExist(type, "New"))
			FillGroupManager.getInstance().getFillGroup(type, "New").processDoc(doc.getContent());
		return doc;
	}

	public Doc createDocument(String typeSystemName) throws EUnknownDocType {
		return createDocument(Session.getCoreManager().getDocTypeManager().getTypeForSystem(typeSystemName));
	}

	public void registerDocumentInCache(Doc doc) {
		if (doc.getDBID() != 0)
			cache().put(doc.getDBID(), doc);
	}

	public void removeDocumentFromCache(Doc doc) {
		cache().remove(doc.getDBID());
	}

	/**
	 * Документ по идентификатору; null, если его нет в базе данных.
	 */
	public Doc getDocument(int id) {
		Doc doc = cache().get(id);
		if (doc != null)
			return doc;
		DBMS db = db();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(
				"SELECT DocType, Name, Org, OwnerOrg, Folder, State, StateComment, Owner, CreateDate, RegisterDate, "
						+ "LastModifyDate, Sealed, Signed, Imported, Checked, Linked, InfoCreated FROM Doc WHERE ID=?")) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next())
					return null;
				doc = new Doc(Session.getCoreManager().getDocTypeManager().getTypeByID(rs.getInt(1)));
				doc.setDBID(id);
				readHeader(doc, rs);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка чтения документа " + id, e);
		} finally {
			db.releaseConnection();
		}
		return doc;
	}

	private void readHeader(Doc doc, ResultSet rs) throws SQLException {
		doc.setNameLoaded(rs.getString(2));
		doc.setOrg(Session.getCoreManager().getOrgManager().getOrg(rs.getInt(3)));
		doc.setOrgOwned((LocalOrg) Session.getCoreManager().getOrgManager().getOrg(rs.getInt(4)));
		doc.setFolder(Session.getCoreManager().getFolderManager().getFolder(rs.getInt(5)));
		doc.setStateLoaded(Session.getCoreManager().getStateManager().getDocStateByID(rs.getInt(6)), rs.getString(7));
		doc.setOwner(Session.getCoreManager().getUserManager().getUser(rs.getInt(8)));
		doc.setCreateDate(rs.getTimestamp(9));
		doc.setRegisterDate(rs.getTimestamp(10));
		doc.setLastModifyDate(rs.getTimestamp(11));
		doc.setSealed(rs.getBoolean(12));
		doc.setSigned(rs.getBoolean(13));
		doc.setImported(rs.getBoolean(14));
		doc.setChecked(rs.getBoolean(15));
		doc.setLinked(rs.getBoolean(16));
		doc.setInfoCreated(rs.getBoolean(17));
	}

	/**
	 * Перечитывает заголовок документа из базы данных.
	 */
	public void refreshDocInfo(Doc doc) {
		cache().remove(doc.getDBID());
		Doc fresh = getDocument(doc.getDBID());
		if (fresh == null)
			return;
		doc.setNameLoaded(fresh.getName());
		doc.setOrg(fresh.getOrg());
		doc.setOrgOwned(fresh.getOrgOwned());
		doc.setFolder(fresh.getFolder());
		doc.setStateLoaded(fresh.getState(), fresh.getStateComment());
		doc.setSealed(fresh.isSealed());
		doc.setSigned(fresh.isSigned());
		doc.setLastModifyDate(fresh.getLastModifyDate());
	}

	/**
	 * Читает поля, таблицы, вложения и связи сохраненного документа.
	 */
	void loadContent(Doc doc) {
		DocContent content = doc.getContent();
		DBMS db = db();
		db.lockConnection();
		try {
			try (PreparedStatement st = db.prepareStatement("SELECT Name, FieldValue FROM DocField WHERE Doc=?")) {
				st.setInt(1, doc.getDBID());
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						DocField field = content.getField(rs.getString(1));
						if (field != null)
							field.setValue(rs.getString(2));
					}
				}
			}
			try (PreparedStatement st = db.prepareStatement(
					"SELECT TableName, RowIndex, ColName, CellValue FROM DocTableCell WHERE Doc=? ORDER BY TableName, RowIndex")) {
				st.setInt(1, doc.getDBID());
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						IDocTable table = content.getTable(rs.getString(1));
						if (table == null || !table.getColumns().contains(rs.getString(3)))
							continue;
						table.addRowsTo(rs.getInt(2));
						table.setValue(rs.getString(4), rs.getInt(2), rs.getString(3));
					}
				}
			}
			List<DocAttach> attaches = new ArrayList<DocAttach>();
			try (PreparedStatement st = db.prepareStatement(
					"SELECT DocAttach.ID, DocAttach.AttachType, ATTACHSTORE.DATA FROM DocAttach LEFT JOIN ATTACHSTORE "
							+ "ON ATTACHSTORE.ATTACH = DocAttach.ID WHERE DocAttach.Doc=? ORDER BY DocAttach.Num")) {
				st.setInt(1, doc.getDBID());
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType(rs.getString(2)));
						attach.setDBID(rs.getInt(1));
						attach.getData().setBytes(db.getByteArray(rs, 3));
						attaches.add(attach);
					}
				}
			}
			try (PreparedStatement st = db.prepareStatement("SELECT Name, ValueData FROM AttachParams WHERE Attach=?")) {
				for (DocAttach attach : attaches) {
					st.setInt(1, attach.getDBID());
					try (ResultSet rs = st.executeQuery()) {
						while (rs.next())
							attach.getData().setTextParam(rs.getString(1), rs.getString(2));
					}
					content.getAttaches().addAttach(attach);
				}
			}
			for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
				content.getLinks().addLink(link);
			Session.getCoreManager().getSignManager().loadSigns(doc);
		} catch (Exception e) {
			throw new IllegalStateException("Ошибка чтения содержимого документа " + doc.getDBID(), e);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Записывает наименование сохраненного документа.
	 */
	void saveName(Doc doc) throws SQLException {
		DBMS db = db();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("UPDATE Doc SET Name=? WHERE ID=?")) {
			st.setString(1, doc.getName());
			st.setInt(2, doc.getDBID());
			st.executeUpdate();
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Записывает состояние сохраненного документа.
	 */
	void saveState(Doc doc) {
		DBMS db = db();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("UPDATE Doc SET State=?, StateComment=? WHERE ID=?")) {
			st.setInt(1, doc.getState() == null ? 0 : doc.getState().getDBID());
			st.setString(2, doc.getStateComment());
			st.setInt(3, doc.getDBID());
			st.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("Ошибка записи состояния документа " + doc, e);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Сохраняет документ целиком: заголовок, поля, таблицы, вложения, связи и адресатов.
	 */
	public void saveDocument(Doc doc) throws ESaveFailure {
		DBMS db = db();
		try {
			db.openTransaction();
			try {
				saveHeader(db, doc);
				if (doc.isContentLoaded()) {
					saveFields(db, doc);
					saveTables(db, doc);
					saveAttaches(doc);
					saveLinks(doc);
					Session.getCoreManager().getSignManager().saveSigns(doc);
				}
				if (doc.isDestinationsLoaded())
					Session.getCoreManager().getDocDestinationManager().setDestinations(doc, doc.getDestinations());
				db.commitTransaction();
			} finally {
				db.closeTransaction();
			}
			registerDocumentInCache(doc);
		} catch (Exception e) {
			throw new ESaveFailure("Ошибка сохранения документа " + doc + ": " + e.getMessage(), e);
		}
	}

	private void saveHeader(DBMS db, Doc doc) throws SQLException {
		boolean insert = doc.getDBID() == 0;
		String sql = insert
				? "INSERT INTO Doc (DocType, Name, Org, OwnerOrg, Folder, State, StateComment, Owner, CreateDate, "
						+ "RegisterDate, LastModifyDate, Sealed, Signed, Imported, Checked, Linked, InfoCreated) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
				: "UPDATE Doc SET DocType=?, Name=?, Org=?, OwnerOrg=?, Folder=?, State=?, StateComment=?, Owner=?, "
						+ "CreateDate=?, RegisterDate=?, LastModifyDate=?, Sealed=?, Signed=?, Imported=?, Checked=?, "
						+ "Linked=?, InfoCreated=? WHERE ID=?";
		try (PreparedStatement st = insert ? db.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
				: db.prepareStatement(sql)) {
			st.setInt(1, doc.getType().getDBID());
			st.setString(2, doc.getName());
			st.setInt(3, doc.getOrg() == null ? 0 : doc.getOrg().getDBID());
			st.setInt(4, doc.getOrgOwned() == null ? 0 : doc.getOrgOwned().getDBID());
			st.setInt(5, doc.getFolder() == null ? 0 : doc.getFolder().getDBID());
			st.setInt(6, doc.getState() == null ? 0 : doc.getState().getDBID());
			st.setString(7, doc.getStateComment());
			st.setInt(8, doc.getOwner() == null ? 0 : doc.getOwner().getDBID());
			st.setTimestamp(9, new Timestamp(doc.getCreateDate().getTime()));
			st.setTimestamp(10, doc.getRegisterDate() == null ? null : new Timestamp(doc.getRegisterDate().getTime()));
			st.setTimestamp(11, new Timestamp(doc.getLastModifyDate().getTime()));
			st.setBoolean(12, doc.isSealed());
			st.setBoolean(13, doc.isSigned());
			st.setBoolean(14, doc.isImported());
			st.setBoolean(15, doc.isChecked());
			st.setBoolean(16, doc.isLinked());
			st.setBoolean(17, doc.isInfoCreated());
			if (!insert)
				st.setInt(18, doc.getDBID());
			st.executeUpdate();
			if (insert)
				try (ResultSet rs = st.getGeneratedKeys()) {
					rs.next();
					doc.setDBID(rs.getInt(1));
				}
		}
	}

	private void saveFields(DBMS db, Doc doc) throws SQLException {
		delete(db, "DELETE FROM DocField WHERE Doc=?", doc.getDBID());
		try (PreparedStatement st = db.prepareStatement("INSERT INTO DocField (Doc, Name, FieldValue) VALUES (?,?,?)")) {
			for (DocField field : doc.getContent().getFields()) {
				st.setInt(1, doc.getDBID());
				st.setString(2, field.getName());
				st.setString(3, field.getValue());
				st.executeUpdate();
			}
		}
	}

	private void saveTables(DBMS db, Doc doc) throws SQLException {
		deleteTables(doc);
		try (PreparedStatement st = db.prepareStatement(
				"INSERT INTO DocTableCell (Doc, TableName, RowIndex, ColName, CellValue) VALUES (?,?,?,?,?)")) {
			for (Iterator<String> names = doc.getContent().getTables().elementNames(); names.hasNext();) {
				IDocTable table = doc.getContent().getTable(names.next());
				for (int row = 0; row < table.getRowCount(); row++) {
					ITableRow tableRow = table.getRow(row);
					for (String column : table.getColumns()) {
						Object value = tableRow.getValue(column);
						if (value == null)
							continue;
						st.setInt(1, doc.getDBID());
						st.setString(2, table.getName());
						st.setInt(3, row);
						st.setString(4, column);
						st.setString(5, value.toString());
						st.executeUpdate();
					}
				}
			}
		}
	}

	/**
	 * Удаляет сохраненные строки таблиц документа.
	 */
	public void deleteTables(Doc doc) throws SQLException {
		delete(db(), "DELETE FROM DocTableCell WHERE Doc=?", doc.getDBID());
	}

	/**
	 * Сохраняет вложения документа: новые, измененные параметры, удаленные.
	 */
	public void saveAttaches(Doc doc) throws SQLException {
		DBMS db = db();
		db.lockConnection();
		try {
			for (DocAttach removed : doc.getContent().getAttaches().getRemoved())
				deleteAttach(db, removed.getDBID());
			doc.getContent().getAttaches().getRemoved().clear();
			int num = 1;
			for (DocAttach attach : doc.getContent().getAttaches())
				saveAttach(db, doc, attach, num++);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Сохраняет одно вложение: строку DocAttach, параметры и данные.
	 */
	public void saveAttach(DBMS db, Doc doc, DocAttach attach, int num) throws SQLException {
		db.lockConnection();
		try {
			AttachData data = attach.getData();
			byte[] bytes = data.getBytes();
			File source = data.getSource();
			if (attach.getDBID() == 0) {
				try (PreparedStatement st = db.getConnection().prepareStatement(
						"INSERT INTO DocAttach (Doc, AttachType, Num) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
					st.setInt(1, doc.getDBID());
					st.setString(2, attach.getAttachType().getSystemName());
					st.setInt(3, num);
					st.executeUpdate();
					try (ResultSet rs = st.getGeneratedKeys()) {
						rs.next();
						attach.setDBID(rs.getInt(1));
					}
				}
			} else {
				try (PreparedStatement st = db.prepareStatement("UPDATE DocAttach SET Num=? WHERE ID=?")) {
					st.setInt(1, num);
					st.setInt(2, attach.getDBID());
					st.executeUpdate();
				}
			}
			delete(db, "DELETE FROM AttachParams WHERE Attach=?", attach.getDBID());
			try (PreparedStatement st = db.prepareStatement("INSERT INTO AttachParams (Attach, Name, ValueData) VALUES (?,?,?)")) {
				for (Map.Entry<AttachParam, Object> e : data.getParams().entrySet()) {
					if (e.getValue() == null)
						continue;
					st.setInt(1, attach.getDBID());
					st.setString(2, e.getKey().getName());
					st.setString(3, e.getValue().toString());
					st.executeUpdate();
				}
			}
			delete(db, "DELETE FROM ATTACHSTORE WHERE ATTACH=?", attach.getDBID());
			try (PreparedStatement st = db.prepareStatement("INSERT INTO ATTACHSTORE (DOC, ATTACH, FILENAME, DATA) VALUES (?,?,?,?)")) {
				st.setInt(1, doc.getDBID());
				st.setInt(2, attach.getDBID());
				st.setString(3, data.getAnchor());
				st.setBytes(4, bytes);
				st.executeUpdate();
			}
			if (data.getSource() != null) // данные из файла остаются в памяти; данные, записанные тем временем другим потоком, не затираются
				data.setBytes(bytes);
			if (source != null && attach.isRemoveSource() && !source.delete())
				Log.warn("Не удалось удалить исходный файл вложения " + source);
		} catch (IOException e) {
			throw new SQLException("Ошибка чтения данных вложения " + attach, e);
		} finally {
			db.releaseConnection();
		}
	}

	private void deleteAttach(DBMS db, int attachId) throws SQLException {
		delete(db, "DELETE FROM AttachParams WHERE Attach=?", attachId);
		delete(db, "DELETE FROM ATTACHSTORE WHERE ATTACH=?", attachId);
		delete(db, "DELETE FROM DocAttach WHERE ID=?", attachId);
	}

	/**
	 * Сохраняет связи документа: новые записываются, помеченные на удаление удаляются.
	 */
	public void saveLinks(Doc doc) throws SQLException {
		Session.getCoreManager().getLinkManager().saveLinks(doc.getContent().getLinkList().iterator());
		doc.getContent().getLinkList().removeIf(Link::isDelete);
	}

	/**
	 * Удаляет документ со всем содержимым, связями и адресатами. У заглушки нет корзины:
	 * документ удаляется безвозвратно при любом значении permanently.
	 */
	public void deleteDocument(Doc doc, boolean permanently) throws SQLException {
		if (doc.getDBID() == 0)
			return;
		DBMS db = db();
		db.lockConnection();
		try {
			int id = doc.getDBID();
			try (PreparedStatement st = db.prepareStatement("SELECT ID FROM DocAttach WHERE Doc=?")) {
				st.setInt(1, id);
				List<Integer> attaches = new ArrayList<Integer>();
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next())
						attaches.add(rs.getInt(1));
				}
				for (int attach : attaches)
					deleteAttach(db, attach);
			}
			delete(db, "DELETE FROM DocField WHERE Doc=?", id);
			delete(db, "DELETE FROM DocTableCell WHERE Doc=?", id);
			delete(db, "DELETE FROM DocLink WHERE Doc=? OR LinkDoc=?", id, id);
			delete(db, "DELETE FROM DocDestination WHERE Doc=?", id);
			Session.getCoreManager().getSignManager().deleteSigns(id);
			delete(db, "DELETE FROM Doc WHERE ID=?", id);
			cache().remove(id);
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Копия документа (поля, таблицы, адресаты; вложения копирует вызывающий), сохраненная в той же папке;
	 * withLinks = скопировать и связи.
	 */
	public Doc copyDocument(Doc doc, boolean withLinks) throws Exception {
		Doc copy = createDocument(doc.getType());
		copy.setNameLoaded(doc.getName());
		copy.setOrg(doc.getOrg());
		copy.setFolder(doc.getFolder());
		for (DocField field : doc.getContent().getFields())
			copy.getField(field.getName()).setValue(field.getValue());
		for (Iterator<String> names = doc.getContent().getTables().elementNames(); names.hasNext();) {
			String name = names.next();
			IDocTable from = doc.getContent().getTable(name);
			IDocTable to = copy.getContent().getTable(name);
			for (int row = 0; row < from.getRowCount(); row++) {
				to.addRow();
				for (String column : from.getColumns())
					if (from.getValue(row, column) != null)
						to.setValue(from.getValue(row, column), row, column);
			}
		}
		List<DocDestination> destinations = new ArrayList<DocDestination>();
		for (DocDestination d : doc.getDestinations())
			destinations.add(new DocDestination(d.getTargetOrg()));
		copy.setDestinationList(destinations);
		if (withLinks)
			for (Link link : doc.getContent().getLinkList())
				if (!link.isFeedback())
					copy.getContent().getLinks().addLink(new Link(copy, link.getLinkDoc(), link.getName(), link.getCaption()));
		saveDocument(copy);
		return copy;
	}

	private static void delete(DBMS db, String sql, int... ids) throws SQLException {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < ids.length; i++)
				st.setInt(i + 1, ids[i]);
			st.executeUpdate();
		}
	}

	// == document events (processes): the stand-in has no windows to redraw, so an event only goes to the
	// listeners added here, if any; with none it has no effect ==
	private final List<java.util.function.Consumer<java.util.EventObject>> docListeners =
			new java.util.concurrent.CopyOnWriteArrayList<java.util.function.Consumer<java.util.EventObject>>();

	public void addDocListener(java.util.function.Consumer<java.util.EventObject> listener) {
		docListeners.add(listener);
	}

	public void fireDocChanged(com.priretec.courier.doc.event.DocChangeEvent event) {
		for (java.util.function.Consumer<java.util.EventObject> listener : docListeners)
			listener.accept(event);
	}

	public void fireDocContentChanged(com.priretec.courier.doc.event.DocContentChangeEvent event) {
		for (java.util.function.Consumer<java.util.EventObject> listener : docListeners)
			listener.accept(event);
	}
}
