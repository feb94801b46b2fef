// Stand-in for the host platform's manager of sign keys, sign levels and signatures (tables SignKey, SignLevel, OrgSignKeys, SignRight, DocSign, DocSignBlock).
package com.priretec.courier.manager;

import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.w3c.dom.Element;

import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSProvider;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

public class SignManager {

	private static final String KEY_COLUMNS = "ID, Name, PublicKeyRef, PrivateKeyRef, AlgName, Provider, BeginDate, EndDate";

	private final DBMS db;

	public SignManager(DBMS db) {
		this.db = db;
		MSProvider.install();
	}

	// ---- уровни подписи

	/**
	 * Уровень подписи по имени (без учета регистра).
	 */
	public SignLevel getSignLevelByName(String name) throws SQLException {
		List<Object[]> rows = DBRows.select(db, "SELECT ID, Name FROM SignLevel WHERE UPPER(Name)=UPPER(?)", name);
		if (rows.isEmpty())
			throw new SQLException("Нет уровня подписи \"" + name + "\"");
		return new SignLevel(DBRows.intValue(rows.get(0)[0]), (String) rows.get(0)[1]);
	}

	private SignLevel getSignLevel(int id) throws SQLException {
		List<Object[]> rows = DBRows.select(db, "SELECT ID, Name FROM SignLevel WHERE ID=?", id);
		if (rows.isEmpty())
			throw new SQLException("Нет уровня подписи " + id);
		return new SignLevel(id, (String) rows.get(0)[1]);
	}

	// ---- ключи подписи

	private static SignKey toKey(Object[] row) {
		SignKey key = new SignKey();
		key.setDBID(DBRows.intValue(row[0]));
		key.setName((String) row[1]);
		key.setPublicKeyRef((String) row[2]);
		key.setPrivateKeyRef(row[3] == null ? "" : (String) row[3]);
		key.setAlgorithm(row[4] == null ? null : new SignAlgorithm((String) row[4], (String) row[5]));
		CryptoKeyInfo info = new CryptoKeyInfo();
		info.setBeginDate((Date) row[6]);
		info.setEndDate((Date) row[7]);
		key.setInfo(info);
		return key;
	}

	private List<SignKey> selectKeys(String where, Object... args) throws SQLException {
		List<SignKey> keys = new ArrayList<SignKey>();
		for (Object[] row : DBRows.select(db, "SELECT " + KEY_COLUMNS + " FROM SignKey " + where, args))
			keys.add(toKey(row));
		return keys;
	}

	/**
	 * Ключ подписи по идентификатору в базе данных.
	 */
	public SignKey getSignKey(int id) throws SQLException {
		List<SignKey> keys = selectKeys("WHERE ID=?", id);
		if (keys.isEmpty())
			throw new SQLException("Нет ключа подписи " + id);
		return keys.get(0);
	}

	/**
	 * Первый ключ подписи с этой ссылкой на открытый ключ (идентификатором сертификата).
	 */
	public SignKey getSignKeyByPublicKey(String publicKeyRef) throws SQLException, EDBObjectNotFound {
		List<SignKey> keys = selectKeys("WHERE UPPER(PublicKeyRef)=UPPER(?) ORDER BY ID", publicKeyRef);
		if (keys.isEmpty())
			throw new EDBObjectNotFound("Нет ключа подписи с открытым ключом " + publicKeyRef);
		return keys.get(0);
	}

	/**
	 * Ключ подписи с этой ссылкой на открытый ключ и алгоритмом; пустой провайдер (в запросе или
	 * у ключа) подходит к любому.
	 */
	public SignKey getSignKeyByPublicKey(String publicKeyRef, String algName, String provider)
			throws SQLException, EDBObjectNotFound {
		String p = provider == null ? "" : provider;
		List<SignKey> keys = selectKeys("WHERE UPPER(PublicKeyRef)=UPPER(?) AND AlgName=? AND (Provider=? OR ?='' OR Provider='') ORDER BY ID",
				publicKeyRef, algName, p, p);
		if (keys.isEmpty())
			throw new EDBObjectNotFound("Нет ключа подписи с открытым ключом " + publicKeyRef + " алгоритма " + algName);
		return keys.get(0);
	}

	/**
	 * Сохраняет ключ подписи; новый ключ с теми же сертификатом и алгоритмом, что у сохраненного,
	 * заменяет сохраненный.
	 */
	public void save(SignKey key) throws SQLException {
		SignAlgorithm alg = key.getAlgorithm();
		if (key.getDBID() == 0 && alg != null)
			try {
				key.setDBID(getSignKeyByPublicKey(key.getPublicKeyRef(), alg.getAlgName(), alg.getProvider()).getDBID());
			} catch (EDBObjectNotFound notSaved) {
				// новый ключ
			}
		Object[] args = { key.getName(), key.getPublicKeyRef(), key.getPrivateKeyRef(), alg == null ? null : alg.getAlgName(),
				alg == null ? null : alg.getProvider(), timestamp(key.getInfo().getBeginDate()), timestamp(key.getInfo().getEndDate()) };
		if (key.getDBID() == 0)
			key.setDBID(DBRows.insert(db, "INSERT INTO SignKey (Name, PublicKeyRef, PrivateKeyRef, AlgName, Provider, BeginDate, EndDate) "
					+ "VALUES (?,?,?,?,?,?,?)", args));
		else {
			Object[] update = new Object[args.length + 1];
			System.arraycopy(args, 0, update, 0, args.length);
			update[args.length] = key.getDBID();
			DBRows.update(db, "UPDATE SignKey SET Name=?, PublicKeyRef=?, PrivateKeyRef=?, AlgName=?, Provider=?, BeginDate=?, EndDate=? "
					+ "WHERE ID=?", update);
		}
	}

	static Timestamp timestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * Ключи, которыми может подписывать пользователь (таблица SignRight).
	 */
	public List<SignKey> getSignKeysByUser(User user) throws EDBException {
		try {
			return selectKeys("WHERE ID IN (SELECT SignKey FROM SignRight WHERE UserInfo=?) ORDER BY ID", user.getDBID());
		} catch (SQLException e) {
			throw new EDBException("Ошибка чтения ключей подписи пользователя " + user + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Незаблокированные ключи подписи корреспондента.
	 */
	public List<SignKey> getSignKeyListByExternalOrg(ExternalOrg org) throws EDBException {
		try {
			return selectKeys("WHERE ID IN (SELECT SignKey FROM OrgSignKeys WHERE Org=? AND Blocked=FALSE) ORDER BY ID", org.getDBID());
		} catch (SQLException e) {
			throw new EDBException("Ошибка чтения ключей подписи организации " + org + ": " + e.getMessage(), e);
		}
	}

	// ---- ключи организаций по уровням подписи

	private List<SignKeyLevel> selectKeyLevels(String where, Object arg) throws SQLException {
		List<SignKeyLevel> result = new ArrayList<SignKeyLevel>();
		for (Object[] row : DBRows.select(db, "SELECT SignKey, SignLevel, Blocked FROM OrgSignKeys " + where, arg)) {
			SignKeyLevel level = new SignKeyLevel(getSignKey(DBRows.intValue(row[0])), getSignLevel(DBRows.intValue(row[1])));
			level.setBlocked(DBRows.boolValue(row[2]));
			result.add(level);
		}
		return result;
	}

	/**
	 * Незаблокированные ключи организации с их уровнями подписи.
	 */
	public List<SignKeyLevel> getSignKeyLevelListByOrg(Org org) throws SQLException {
		return selectKeyLevels("WHERE Org=? AND Blocked=FALSE ORDER BY Num", org.getDBID());
	}

	/**
	 * Все ключи организации с их уровнями подписи, и заблокированные.
	 */
	public List<SignKeyLevel> getAllSignKeyLevelListByOrg(Org org) throws SQLException {
		return selectKeyLevels("WHERE Org=? ORDER BY Num", org.getDBID());
	}

	/**
	 * Уровни подписи ключа у всех организаций.
	 */
	public List<SignKeyLevel> getSignKeyLevelListByKey(SignKey key) throws SQLException {
		return selectKeyLevels("WHERE SignKey=? ORDER BY Org, Num", key.getDBID());
	}

	/**
	 * Заменяет ключи организации с уровнями подписи списком list (несохраненные ключи
	 * сохраняются).
	 */
	public void setSignKeyLevelListForOrg(Org org, List<SignKeyLevel> list) throws SQLException {
		db.lockConnection();
		try {
			DBRows.update(db, "DELETE FROM OrgSignKeys WHERE Org=?", org.getDBID());
			int num = 1;
			for (SignKeyLevel keyLevel : list) {
				if (keyLevel.getKey().getDBID() == 0)
					save(keyLevel.getKey());
				int level = keyLevel.getLevel().getDBID() != 0 ? keyLevel.getLevel().getDBID()
						: getSignLevelByName(keyLevel.getLevel().getName()).getDBID();
				DBRows.update(db, "INSERT INTO OrgSignKeys (Org, SignKey, SignLevel, Blocked, Num) VALUES (?,?,?,?,?)",
						org.getDBID(), keyLevel.getKey().getDBID(), level, keyLevel.isBlocked(), num++);
			}
		} finally {
			db.releaseConnection();
		}
	}

	// ---- алгоритмы и форматы подписи

	/**
	 * Алгоритм подписи по имени (алгоритм ГОСТ платформы или алгоритм подписи JDK).
	 */
	public SignAlgorithm getSignAlgorithm(String algName) throws SQLException {
		if (!SignAlgorithm.isKnown(algName))
			throw new SQLException("Неизвестный алгоритм подписи \"" + algName + "\"");
		return new SignAlgorithm(algName, "");
	}

	/**
	 * Формат подписи по системному имени из раздела signFormats конфигурации модуля.
	 */
	public SignFormat getSignFormat(String systemName) throws SQLException {
		Element section = ModuleConfig.child(Courier.getInstance().getModuleConfig().getRoot(), "signFormats");
		for (Element e : ModuleConfig.children(section, "signFormat"))
			if (e.getAttribute("systemName").equals(systemName))
				return new SignFormat(systemName, e.getAttribute("name"), e.getAttribute("class"),
						Boolean.parseBoolean(e.getAttribute("legacySupport")));
		throw new SQLException("Нет формата подписи \"" + systemName + "\"");
	}

	// ---- подписи документов

	/**
	 * Подпись CMS/PKCS#7 (отсоединенная, с сертификатом подписанта) данных content ключом key
	 * алгоритмом ключа.
	 */
	public byte[] createSignData(byte[] content, SignKey key, PrivateKey privateKey) throws Exception {
		X509Certificate cert = (X509Certificate) key.getCertificate();
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSigner(privateKey, cert, key.getAlgorithm().getDigestOID());
		generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singletonList(cert)), "BC"));
		return generator.generate(new CMSProcessableByteArray(content), false, "BC").getEncoded();
	}

	/**
	 * Подписывает документ: подпись данных, которые дает формат подписи, добавляется к подписям
	 * документа, документ помечается подписанным (сохраняет документ вызывающий).
	 */
	public Sign signDoc(Doc doc, SignKey key, PrivateKey privateKey, SignFormat signFormat) throws Exception {
		Sign sign = new Sign(createSignData(signFormat.getDocContent(doc), key, privateKey), key, signFormat);
		doc.getContent().getSigns().addSign(sign);
		doc.setSigned(true);
		return sign;
	}

	/**
	 * Ключ подписанта подписи CMS signData: ключ алгоритма algorithm (или любого, если его нет)
	 * с сертификатом подписанта; несохраненный ключ, если сертификат не зарегистрирован; null,
	 * если сертификата подписанта нет ни в подписи, ни в хранилищах.
	 */
	public SignKey findSignKey(byte[] signData, SignAlgorithm algorithm) throws Exception {
		CMSSignedData signedData = new CMSSignedData(signData);
		@SuppressWarnings("unchecked")
		List<SignerInformation> signers = new ArrayList<SignerInformation>(signedData.getSignerInfos().getSigners());
		if (signers.isEmpty())
			return null;
		MSCertificate cert = CommonCryptoUtil.getSignerCertificate(signedData, signers.get(0), new KeyManager());
		if (cert == null)
			return null;
		SignKey key = null;
		if (algorithm != null)
			try {
				key = getSignKeyByPublicKey(cert.getID(), algorithm.getAlgName(), algorithm.getProvider());
			} catch (EDBObjectNotFound e) {
				// ключа этого алгоритма нет
			}
		if (key == null)
			try {
				key = getSignKeyByPublicKey(cert.getID());
			} catch (EDBObjectNotFound e) {
				key = new SignKey();
				key.setName(cert.toString());
				key.setPublicKeyRef(cert.getID());
				key.setAlgorithm(algorithm);
				key.getInfo().setBeginDate(cert.getValidFromDate());
				key.getInfo().setEndDate(cert.getValidToDate());
			}
		key.setCertificate(cert);
		return key;
	}

	/**
	 * Блок подписей старого формата документа; null, если его нет.
	 */
	public SignBlock getSignBlock(Doc doc) throws SQLException {
		return doc.getContent().getSigns().getLegacySigns();
	}

	/**
	 * Подписи блока с ключами подписантов.
	 */
	public List<ISignInfo> getSignInfo(SignBlock signBlock) throws SQLException {
		List<ISignInfo> result = new ArrayList<ISignInfo>();
		for (SignInfo info : signBlock.getSignInfoList()) {
			info.getSignKey();
			result.add(info);
		}
		return result;
	}

	/**
	 * Сохраняет блок подписей документа signBlock.getDocDBID().
	 */
	public void save(SignBlock signBlock) throws SQLException {
		if (signBlock.getDocDBID() == 0)
			throw new SQLException("Блок подписей не привязан к сохраненному документу");
		db.lockConnection();
		try {
			DBRows.update(db, "DELETE FROM DocSignBlock WHERE Doc=?", signBlock.getDocDBID());
			SignAlgorithm alg = signBlock.getSignAlgorithm();
			DBRows.update(db, "INSERT INTO DocSignBlock (Doc, AlgName, Provider, SignFormat, FirstLine, Data) VALUES (?,?,?,?,?,?)",
					signBlock.getDocDBID(), alg == null ? null : alg.getAlgName(), alg == null ? null : alg.getProvider(),
					signBlock.getSignFormat() == null ? null : signBlock.getSignFormat().getSystemName(),
					signBlock.getFirstLine(), signBlock.getData());
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Читает подписи сохраненного документа (вызывается при чтении его содержимого).
	 */
	public void loadSigns(Doc doc) throws SQLException {
		DocSignContent signs = doc.getContent().getSigns();
		for (Object[] row : DBRows.select(db, "SELECT SignKey, SignFormat, Data FROM DocSign WHERE Doc=? ORDER BY Num", doc.getDBID())) {
			SignKey key = DBRows.intValue(row[0]) == 0 ? null : getSignKey(DBRows.intValue(row[0]));
			SignFormat format = row[1] == null ? null : getSignFormat((String) row[1]);
			signs.addSign(new Sign((byte[]) row[2], key, format));
		}
		for (Object[] row : DBRows.select(db, "SELECT AlgName, Provider, SignFormat, FirstLine, Data FROM DocSignBlock WHERE Doc=?",
				doc.getDBID())) {
			SignBlock block = new SignBlock(row[0] == null ? null : new SignAlgorithm((String) row[0], (String) row[1]),
					row[2] == null ? null : getSignFormat((String) row[2]), (String) row[3], (byte[]) row[4]);
			signs.setLegacySigns(block);
		}
	}

	/**
	 * Сохраняет подписи документа (вызывается при сохранении его содержимого).
	 */
	public void saveSigns(Doc doc) throws SQLException {
		DocSignContent signs = doc.getContent().getSigns();
		db.lockConnection();
		try {
			DBRows.update(db, "DELETE FROM DocSign WHERE Doc=?", doc.getDBID());
			int num = 1;
			for (Sign sign : signs.getSigns()) {
				SignKey key = sign.getSignKey();
				DBRows.update(db, "INSERT INTO DocSign (Doc, Num, SignKey, SignFormat, Data) VALUES (?,?,?,?,?)", doc.getDBID(), num++,
						key == null || key.getDBID() == 0 ? null : key.getDBID(),
						sign.getSignFormat() == null ? null : sign.getSignFormat().getSystemName(), sign.getData());
			}
			if (signs.getLegacySigns() != null) {
				signs.getLegacySigns().setDocDBID(doc.getDBID());
				save(signs.getLegacySigns());
			} else
				DBRows.update(db, "DELETE FROM DocSignBlock WHERE Doc=?", doc.getDBID());
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Удаляет подписи документа (вызывается при удалении документа).
	 */
	public void deleteSigns(int docId) throws SQLException {
		DBRows.update(db, "DELETE FROM DocSign WHERE Doc=?", docId);
		DBRows.update(db, "DELETE FROM DocSignBlock WHERE Doc=?", docId);
	}
}
