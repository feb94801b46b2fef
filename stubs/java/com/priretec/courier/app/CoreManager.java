// Stand-in for the host platform's core manager: the database and the managers of one session.
package com.priretec.courier.app;

import java.sql.SQLException;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.manager.DocDestinationManager;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.manager.LinkManager;
import com.priretec.courier.manager.OrgManager;
import com.priretec.courier.manager.StateManager;
import com.priretec.courier.manager.UserManager;
import com.priretec.util.DBMS;
import com.priretec.util.db.IResultSetIterator;

public class CoreManager {

	private final DBMS db;
	private final DocTypeManager docTypeManager = new DocTypeManager();
	private final StateManager stateManager;
	private final FolderManager folderManager;
	private final OrgManager orgManager;
	private final UserManager userManager;
	private final LinkManager linkManager;
	private final DocDestinationManager docDestinationManager;

	public CoreManager(DBMS db) {
		this.db = db;
		stateManager = new StateManager(db);
		folderManager = new FolderManager(db);
		orgManager = new OrgManager(db, folderManager);
		userManager = new UserManager(db);
		linkManager = new LinkManager(db);
		docDestinationManager = new DocDestinationManager(db);
	}

	public DBMS getDBMS() {
		return db;
	}

	public DocTypeManager getDocTypeManager() {
		return docTypeManager;
	}

	public StateManager getStateManager() {
		return stateManager;
	}

	public FolderManager getFolderManager() {
		return folderManager;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public LinkManager getLinkManager() {
		return linkManager;
	}

	public DocDestinationManager getDocDestinationManager() {
		return docDestinationManager;
	}

	/**
	 * Выполняет запрос: iterator ставит аргументы и читает результат.
	 */
	public void executeQuery(String sql, IResultSetIterator iterator) throws Exception {
		db.executeQuery(sql, iterator);
	}

	public void save(LocalOrg org) throws SQLException {
		orgManager.save(org);
	}

	public void save(ExternalOrg org) throws SQLException {
		orgManager.save(org);
	}

	// == keys and signatures: managers and save(...) ==
	static {
		// тип хранилища ключей "MSCertKeyStore" доступен с первой сессии
		com.priretec.crypto.jca.provider.mscapi.MSProvider.install();
	}

	private com.priretec.courier.manager.SignManager signManager;
	private com.priretec.courier.manager.CryptoManager cryptoManager;

	public com.priretec.courier.manager.SignManager getSignManager() {
		if (signManager == null)
			signManager = new com.priretec.courier.manager.SignManager(db);
		return signManager;
	}

	public com.priretec.courier.manager.CryptoManager getCryptoManager() {
		if (cryptoManager == null)
			cryptoManager = new com.priretec.courier.manager.CryptoManager(db);
		return cryptoManager;
	}

	public void save(com.priretec.courier.doc.sign.SignKey key) throws SQLException {
		getSignManager().save(key);
	}

	public void save(com.priretec.courier.doc.sign.SignBlock signBlock) throws SQLException {
		getSignManager().save(signBlock);
	}

	public void save(com.priretec.courier.doc.crypto.CryptoKey key) throws SQLException {
		getCryptoManager().save(key);
	}

	// == organisations, network, exchange, batches: managers and save(...) ==
	private com.priretec.courier.manager.UserGroupManager userGroupManager;
	private com.priretec.courier.manager.ExchangeManager exchangeManager;
	private com.priretec.courier.manager.NetworkManager networkManager;
	private com.priretec.courier.manager.SendBatchManager sendBatchManager;
	private com.priretec.courier.manager.ReceiveBatchManager receiveBatchManager;

	public synchronized com.priretec.courier.manager.UserGroupManager getUserGroupManager() {
		if (userGroupManager == null)
			userGroupManager = new com.priretec.courier.manager.UserGroupManager(db);
		return userGroupManager;
	}

	public synchronized com.priretec.courier.manager.ExchangeManager getExchangeManager() {
		if (exchangeManager == null)
			exchangeManager = new com.priretec.courier.manager.ExchangeManager();
		return exchangeManager;
	}

	public synchronized com.priretec.courier.manager.NetworkManager getNetworkManager() {
		if (networkManager == null)
			networkManager = new com.priretec.courier.manager.NetworkManager(db);
		return networkManager;
	}

	public synchronized com.priretec.courier.manager.SendBatchManager getSendBatchManager() {
		if (sendBatchManager == null)
			sendBatchManager = new com.priretec.courier.manager.SendBatchManager(db);
		return sendBatchManager;
	}

	public synchronized com.priretec.courier.manager.ReceiveBatchManager getReceiveBatchManager() {
		if (receiveBatchManager == null)
			receiveBatchManager = new com.priretec.courier.manager.ReceiveBatchManager(db);
		return receiveBatchManager;
	}

	public void save(com.priretec.courier.doc.AbonentGroup group) throws SQLException {
		orgManager.save(group);
	}

	public void save(com.priretec.courier.doc.RecipientList list) throws SQLException {
		orgManager.save(list);
	}

	public void save(com.priretec.courier.doc.User user) throws SQLException {
		userManager.save(user);
	}

	/**
	 * Записывает имя записанной корневой папки (новая папка записывается с организацией).
	 */
	public void save(com.priretec.courier.doc.RootFolder folder) throws SQLException {
		if (folder.getDBID() != 0)
			com.priretec.courier.manager.DBRows.update(db, "UPDATE Folder SET Name=? WHERE ID=?", folder.getName(),
					folder.getDBID());
	}

	public void save(com.priretec.courier.pd.transport.NetworkAccess access) throws SQLException {
		getNetworkManager().save(access);
	}

	public void save(com.priretec.courier.pd.transport.NetworkAddress address) throws SQLException {
		getNetworkManager().save(address);
	}

	public void save(com.priretec.courier.format.SendBatch batch) throws SQLException {
		getSendBatchManager().save(batch);
	}

	public void save(com.priretec.courier.format.ReceiveBatch batch) throws SQLException {
		getReceiveBatchManager().save(batch);
	}
}
