// Stand-in for the host platform's saving of an organisation settings form into organisations, keys, network accesses, groups and the organisation dictionaries: only the members the module calls.
package com.priretec.courier.action.docedit.proc.save;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.priretec.courier.app.CoreManager;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

public class SaveOrg {

	private static CoreManager core() {
		return Session.getCoreManager();
	}

	/**
	 * Своя организация с системным именем systemName; если ее нет - организация с временным
	 * системным именем changeSystemName (она получает systemName), иначе новая. Организация
	 * получает наименование name и соглашение об обмене exchangeAgreement и сохраняется.
	 */
	public LocalOrg getLocalOrgProperty(String systemName, String changeSystemName, String name, String exchangeAgreement)
			throws SQLException {
		LocalOrg org;
		try {
			org = core().getOrgManager().getLocalOrgBySystemName(systemName);
		} catch (EDBObjectNotFound e) {
			try {
				org = core().getOrgManager().getLocalOrgBySystemName(changeSystemName);
				org.setSystemName(systemName);
			} catch (EDBObjectNotFound e2) {
				org = new LocalOrg(0, systemName, name);
			}
		}
		org.setName(name);
		org.setToAllOrgsAccess(false);
		org.setExchangeAgreement(core().getExchangeManager().getExchangeAgreement(exchangeAgreement));
		core().save(org);
		return org;
	}

	/**
	 * Корреспондент с системным именем systemName (новый, если его нет) с наименованием name и
	 * соглашением об обмене exchangeAgreement, сохраненный.
	 */
	public ExternalOrg getExternalOrgProperty(String systemName, String name, String exchangeAgreement) throws SQLException {
		ExternalOrg org;
		try {
			org = core().getOrgManager().getExternalOrgBySystemName(systemName);
		} catch (EDBObjectNotFound e) {
			org = new ExternalOrg(0, systemName, name);
		}
		org.setName(name);
		org.setExchangeAgreement(core().getExchangeManager().getExchangeAgreement(exchangeAgreement));
		core().save(org);
		return org;
	}

	/**
	 * Всем группам пользователей - полный доступ к корневой папке организации (если доступа к ней
	 * у группы еще нет).
	 */
	public void setOrgFolderAccess(LocalOrg org) throws SQLException {
		DBMS db = core().getDBMS();
		for (UserGroup group : core().getUserGroupManager().getUserGroupList()) {
			FolderACL acl = FolderACL.getFolderACL(db, group);
			if (acl.getAccessControl(org.getRootFolder()) == null) {
				FolderACL.AccessControl ac = new FolderACL.AccessControl(org.getRootFolder());
				ac.setAccessLevel(2);
				acl.addAccessControl(ac);
				acl.save(db, group);
			}
		}
	}

	/**
	 * Всем пользователям - доступ к организации.
	 */
	public void setUserAccess(LocalOrg org) throws SQLException {
		for (User user : core().getUserManager().getUserList()) {
			List<LocalOrg> orgs = core().getOrgManager().getLocalOrgsByUser(user);
			if (!orgs.contains(org)) {
				orgs.add(org);
				AccessManager.setAccess(core().getDBMS(), "LocalOrg", user, orgs);
			}
		}
	}

	public void setCryptoKey(LocalOrg org, List<String> certIds, KeyStore keyStore) throws Exception {
		setCryptoKey((Org) org, certIds, keyStore);
	}

	public void setCryptoKey(ExternalOrg org, List<String> certIds, KeyStore keyStore) throws Exception {
		setCryptoKey((Org) org, certIds, keyStore);
	}

	/**
	 * Ключи шифрования организации - сертификаты хранилища keyStore с идентификаторами certIds
	 * (сертификаты, которых в хранилище нет, пропускаются); прежние ключи организации заменяются.
	 */
	private void setCryptoKey(Org org, List<String> certIds, KeyStore keyStore) throws Exception {
		List<CryptoKey> keys = new ArrayList<CryptoKey>();
		for (String certId : certIds) {
			Certificate cert = keyStore.getCertificate(certId);
			if (!(cert instanceof X509Certificate))
				continue;
			X509Certificate x509 = (X509Certificate) cert;
			CryptoKey key;
			try {
				key = core().getCryptoManager().getCryptoKeyByPublicKey(certId);
			} catch (EDBObjectNotFound e) {
				key = new CryptoKey();
				key.setName(x509.getSubjectX500Principal().getName());
				key.setPublicKeyRef(certId);
				key.setPrivateKeyRef("");
				key.setAlgorithm(org.getExchangeAgreement() == null ? null : org.getExchangeAgreement().getCryptoAlgorithm());
				CryptoKeyInfo info = new CryptoKeyInfo();
				info.setBeginDate(x509.getNotBefore());
				info.setEndDate(x509.getNotAfter());
				key.setInfo(info);
			}
			if (!keys.contains(key))
				keys.add(key);
		}
		core().getCryptoManager().setCryptoKeyListByOrg(org, keys);
	}

	/**
	 * Ключ подписи сертификата cert с алгоритмом подписи соглашения об обмене: сохраненный или
	 * новый (еще не сохраненный) с именем name.
	 */
	public SignKey getSignKey(MSCertificate cert, ExchangeAgreement agreement, String name) throws SQLException {
		SignAlgorithm algorithm = agreement.getSignAlgorithm();
		try {
			return core().getSignManager().getSignKeyByPublicKey(cert.getID(), algorithm.getAlgName(), algorithm.getProvider());
		} catch (EDBObjectNotFound e) {
			SignKey key = new SignKey();
			key.setName(name);
			key.setPublicKeyRef(cert.getID());
			key.setPrivateKeyRef("");
			key.setAlgorithm(algorithm);
			CryptoKeyInfo info = new CryptoKeyInfo();
			info.setBeginDate(cert.getValidFromDate());
			info.setEndDate(cert.getValidToDate());
			key.setInfo(info);
			return key;
		}
	}

	/**
	 * Удаляет все способы связи своей организации.
	 */
	public void deleteNetworkAccess(LocalOrg org) throws SQLException {
		core().getNetworkManager().setListForOrg(org, new ArrayList<NetworkAccess>());
	}

	/**
	 * Удаляет все сетевые адреса организации с идентификатором orgId.
	 */
	public void deleteNetworkAddress(int orgId) throws SQLException {
		DBMS db = core().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("DELETE FROM NetworkAddress WHERE Org=?")) {
			st.setInt(1, orgId);
			st.executeUpdate();
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Абонентская группа с этим именем; если ее нет - новая, сохраненная.
	 */
	public AbonentGroup getAbonentGroup(String name) throws SQLException {
		try {
			return core().getOrgManager().getAbonentGroup(name);
		} catch (SQLException e) {
			AbonentGroup group = new AbonentGroup(name);
			core().getOrgManager().save(group);
			return group;
		}
	}

	/**
	 * Корреспонденты группы - организации orgs.
	 */
	public void setAbonentToAbonentGroup(AbonentGroup group, List<ExternalOrg> orgs) throws SQLException {
		core().getOrgManager().setAbonents(group, orgs);
	}

	/**
	 * Добавляет группу в список получателей с этим именем (список создается, если его нет).
	 */
	public void setAbonentGroupToRecepientList(AbonentGroup group, String listName) throws SQLException {
		RecipientList list = null;
		for (RecipientList l : core().getOrgManager().getRecipientLists())
			if (l.getName().equalsIgnoreCase(listName))
				list = l;
		if (list == null) {
			list = new RecipientList(listName);
			core().getOrgManager().save(list);
		}
		List<AbonentGroup> groups = core().getOrgManager().getAbonentGroups(list);
		if (!groups.contains(group)) {
			groups.add(group);
			core().getOrgManager().setAbonentGroups(list, groups);
		}
	}

	/**
	 * Абонентские группы своей организации - groups.
	 */
	public void setAbonentGroupToLocalOrg(LocalOrg org, List<AbonentGroup> groups) throws SQLException {
		core().getOrgManager().setAbonentGroups(org, groups);
	}

	/**
	 * Каждому способу связи организации - доступ к группам groups.
	 */
	public void setAbonentGroupToNetwork(LocalOrg org, List<AbonentGroup> groups) throws SQLException {
		for (NetworkAccess access : core().getNetworkManager().getNetworkAccessListByOrg(org))
			AccessManager.setAccess(core().getDBMS(), "NetworkAccess", access, groups);
	}

	/**
	 * Каждой группе пользователей - доступ к группам groups (в дополнение к прежним).
	 */
	public void setAbonentGroupToUsers(List<AbonentGroup> groups) throws SQLException {
		for (UserGroup userGroup : core().getUserGroupManager().getUserGroupList()) {
			List<AbonentGroup> userGroups = core().getOrgManager().getAbonentGroups(userGroup);
			boolean changed = false;
			for (AbonentGroup group : groups)
				if (!userGroups.contains(group)) {
					userGroups.add(group);
					changed = true;
				}
			if (changed)
				core().getOrgManager().setAbonentGroups(userGroup, userGroups);
		}
	}

	/**
	 * Реквизиты организации в справочнике qref_org_attrib (строка с ее системным именем
	 * заменяется): колонки - ключи attributes; пустое значение - NULL.
	 */
	public void setOrgInn(String systemName, Map<String, String> attributes) throws SQLException {
		DBMS db = core().getDBMS();
		db.openTransaction();
		try {
			try (PreparedStatement st = db.prepareStatement("DELETE FROM qref_org_attrib WHERE SYSTEMNAME=?")) {
				st.setString(1, systemName);
				st.executeUpdate();
			}
			List<String> columns = new ArrayList<String>();
			for (String column : attributes.keySet())
				if (column.matches("\\w+") && !column.equalsIgnoreCase("SYSTEMNAME"))
					columns.add(column);
			StringBuilder sql = new StringBuilder("INSERT INTO qref_org_attrib (SYSTEMNAME");
			for (String column : columns)
				sql.append(", ").append(column);
			sql.append(") VALUES (?").append(", ?".repeat(columns.size())).append(")");
			try (PreparedStatement st = db.prepareStatement(sql.toString())) {
				st.setString(1, systemName);
				for (int i = 0; i < columns.size(); i++) {
					String value = attributes.get(columns.get(i));
					st.setString(i + 2, value == null || value.isEmpty() ? null : value);
				}
				st.executeUpdate();
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	/**
	 * КПП организации в справочнике qref_org_kpp (прежние строки организации заменяются).
	 */
	public void setOrgKPP(String systemName, List<String> kpps) throws SQLException {
		DBMS db = core().getDBMS();
		db.openTransaction();
		try {
			try (PreparedStatement st = db.prepareStatement("DELETE FROM qref_org_kpp WHERE SYSTEMNAME=?")) {
				st.setString(1, systemName);
				st.executeUpdate();
			}
			int id;
			try (PreparedStatement st = db.prepareStatement("SELECT COALESCE(MAX(ID), 0) FROM qref_org_kpp");
					ResultSet rs = st.executeQuery()) {
				rs.next();
				id = rs.getInt(1);
			}
			try (PreparedStatement st = db.prepareStatement("INSERT INTO qref_org_kpp (ID, SYSTEMNAME, KPP) VALUES (?,?,?)")) {
				for (String kpp : kpps) {
					st.setInt(1, ++id);
					st.setString(2, systemName);
					st.setString(3, kpp);
					st.executeUpdate();
				}
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}
}
