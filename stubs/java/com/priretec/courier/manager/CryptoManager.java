// Stand-in for the host platform's manager of encryption keys (tables CryptoKey, OrgCryptoKeys).
package com.priretec.courier.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

public class CryptoManager {

	private static final String KEY_COLUMNS = "CryptoKey.ID, CryptoKey.Name, CryptoKey.PublicKeyRef, CryptoKey.PrivateKeyRef, "
			+ "CryptoKey.SystemName, CryptoKey.BeginDate, CryptoKey.EndDate";

	private final DBMS db;

	public CryptoManager(DBMS db) {
		this.db = db;
	}

	private List<CryptoKey> selectKeys(String sql, Object... args) throws SQLException {
		List<CryptoKey> keys = new ArrayList<CryptoKey>();
		for (Object[] row : DBRows.select(db, sql, args)) {
			CryptoKey key = new CryptoKey();
			key.setDBID(DBRows.intValue(row[0]));
			key.setName((String) row[1]);
			key.setPublicKeyRef((String) row[2]);
			key.setPrivateKeyRef(row[3] == null ? "" : (String) row[3]);
			key.setAlgorithm((String) row[4]);
			CryptoKeyInfo info = new CryptoKeyInfo();
			info.setBeginDate((Date) row[5]);
			info.setEndDate((Date) row[6]);
			key.setInfo(info);
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Ключи шифрования организации.
	 */
	public List<CryptoKey> getCryptoKeyList(Org org) throws SQLException {
		return selectKeys("SELECT " + KEY_COLUMNS + " FROM CryptoKey, OrgCryptoKeys WHERE CryptoKey.ID = OrgCryptoKeys.CryptoKey "
				+ "AND OrgCryptoKeys.Org = ? ORDER BY OrgCryptoKeys.Num", org.getDBID());
	}

	/**
	 * Ключ шифрования по ссылке на открытый ключ (идентификатору сертификата).
	 */
	public CryptoKey getCryptoKeyByPublicKey(String publicKeyRef) throws SQLException, EDBObjectNotFound {
		List<CryptoKey> keys = selectKeys("SELECT " + KEY_COLUMNS + " FROM CryptoKey WHERE UPPER(PublicKeyRef)=UPPER(?) ORDER BY ID",
				publicKeyRef);
		if (keys.isEmpty())
			throw new EDBObjectNotFound("Нет ключа шифрования с открытым ключом " + publicKeyRef);
		return keys.get(0);
	}

	/**
	 * Заменяет ключи шифрования организации списком list (несохраненные ключи сохраняются).
	 */
	public void setCryptoKeyListByOrg(Org org, List<CryptoKey> list) throws SQLException {
		db.lockConnection();
		try {
			DBRows.update(db, "DELETE FROM OrgCryptoKeys WHERE Org=?", org.getDBID());
			int num = 1;
			for (CryptoKey key : list) {
				if (key.getDBID() == 0)
					save(key);
				DBRows.update(db, "INSERT INTO OrgCryptoKeys (Org, CryptoKey, Num) VALUES (?,?,?)", org.getDBID(), key.getDBID(), num++);
			}
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Сохраняет ключ шифрования; новый ключ с тем же сертификатом, что у сохраненного, заменяет
	 * сохраненный.
	 */
	public void save(CryptoKey key) throws SQLException {
		if (key.getDBID() == 0)
			try {
				key.setDBID(getCryptoKeyByPublicKey(key.getPublicKeyRef()).getDBID());
			} catch (EDBObjectNotFound notSaved) {
				// новый ключ
			}
		Object[] args = { key.getName(), key.getPublicKeyRef(), key.getPrivateKeyRef(), key.getAlgorithm(),
				SignManager.timestamp(key.getInfo().getBeginDate()), SignManager.timestamp(key.getInfo().getEndDate()), key.getDBID() };
		if (key.getDBID() == 0)
			key.setDBID(DBRows.insert(db, "INSERT INTO CryptoKey (Name, PublicKeyRef, PrivateKeyRef, SystemName, BeginDate, EndDate) "
					+ "VALUES (?,?,?,?,?,?)", java.util.Arrays.copyOf(args, 6)));
		else
			DBRows.update(db, "UPDATE CryptoKey SET Name=?, PublicKeyRef=?, PrivateKeyRef=?, SystemName=?, BeginDate=?, EndDate=? "
					+ "WHERE ID=?", args);
	}
}
