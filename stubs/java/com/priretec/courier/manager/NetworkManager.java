// Stand-in for the host platform's network manager: transport networks, own organisations' network accesses, correspondents' network addresses.
package com.priretec.courier.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

public class NetworkManager {

	private final DBMS db;

	public NetworkManager(DBMS db) {
		this.db = db;
	}

	public List<TransportNetwork> getTransportNetworkList() throws SQLException {
		List<TransportNetwork> result = new ArrayList<TransportNetwork>();
		for (Object[] row : DBRows.select(db, "SELECT ID, Name, TypeName FROM TransportNetwork ORDER BY ID"))
			result.add(new TransportNetwork(DBRows.intValue(row[0]), (String) row[1], (String) row[2]));
		return result;
	}

	private TransportNetwork getTransportNetwork(int id) throws SQLException {
		for (TransportNetwork network : getTransportNetworkList())
			if (network.getDBID() == id)
				return network;
		return null;
	}

	// == network accesses of own organisations (NetworkAccess) ==

	/**
	 * Способы связи своей организации (у внешней их нет).
	 */
	public List<NetworkAccess> getNetworkAccessListByOrg(Org org) throws EDBException {
		List<NetworkAccess> result = new ArrayList<NetworkAccess>();
		if (!(org instanceof LocalOrg))
			return result;
		try {
			for (Object[] row : DBRows.select(db,
					"SELECT ID, Network, Name, Config, ToAllOrgsAccess FROM NetworkAccess WHERE LocalOrg=? ORDER BY ID", org.getDBID())) {
				NetworkAccess access = new NetworkAccess((LocalOrg) org);
				access.setDBID(DBRows.intValue(row[0]));
				access.setTransportNetwork(getTransportNetwork(DBRows.intValue(row[1])));
				access.setName((String) row[2]);
				access.setContext(readContext((byte[]) row[3]));
				access.setToAllOrgsAccess(DBRows.boolValue(row[4]));
				result.add(access);
			}
		} catch (SQLException e) {
			throw new EDBException("Ошибка чтения способов связи " + org, e);
		}
		return result;
	}

	/**
	 * Записывает способы связи организации: list заменяет все прежние.
	 */
	public void setListForOrg(LocalOrg org, List<NetworkAccess> list) throws SQLException {
		db.openTransaction();
		try {
			List<Integer> old = DBRows.selectIds(db, "SELECT ID FROM NetworkAccess WHERE LocalOrg=?", org.getDBID());
			for (NetworkAccess access : list) {
				save(access);
				old.remove((Integer) access.getDBID());
			}
			for (int id : old) {
				DBRows.update(db, "DELETE FROM NetworkAccessAbonents WHERE NetworkAccess=?", id);
				DBRows.update(db, "DELETE FROM NetworkAccess WHERE ID=?", id);
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	public void save(NetworkAccess access) throws SQLException {
		Object[] values = { access.getLocalOrg().getDBID(),
				access.getTransportNetwork() == null ? null : access.getTransportNetwork().getDBID(), access.getName(),
				writeContext(access.getContext()), access.isToAllOrgsAccess() };
		if (access.getDBID() == 0)
			access.setDBID(DBRows.insert(db,
					"INSERT INTO NetworkAccess (LocalOrg, Network, Name, Config, ToAllOrgsAccess) VALUES (?,?,?,?,?)", values));
		else
			DBRows.update(db, "UPDATE NetworkAccess SET LocalOrg=?, Network=?, Name=?, Config=?, ToAllOrgsAccess=? WHERE ID=?",
					values[0], values[1], values[2], values[3], values[4], access.getDBID());
	}

	private static byte[] writeContext(AccessContext context) throws SQLException {
		if (context == null)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(context);
		} catch (IOException e) {
			throw new SQLException("Не удалось записать параметры способа связи: " + e, e);
		}
		return bytes.toByteArray();
	}

	private static AccessContext readContext(byte[] data) throws SQLException {
		if (data == null)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return (AccessContext) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new SQLException("Не удалось прочитать параметры способа связи: " + e, e);
		}
	}

	// == network addresses of correspondents (NetworkAddress) ==

	/**
	 * Адреса организации во всех транспортных сетях.
	 */
	public List<NetworkAddress> getNetworkAddressListByOrg(Org org) throws EDBException {
		try {
			return addresses("SELECT ID, Network, Address FROM NetworkAddress WHERE Org=? ORDER BY ID", org, org.getDBID());
		} catch (SQLException e) {
			throw new EDBException("Ошибка чтения адресов организации " + org, e);
		}
	}

	/**
	 * Адреса корреспондента в одной транспортной сети.
	 */
	public List<NetworkAddress> getListByOrgAndTransportNetwork(ExternalOrg org, TransportNetwork network)
			throws SQLException {
		return addresses("SELECT ID, Network, Address FROM NetworkAddress WHERE Org=? AND Network=? ORDER BY ID", org,
				org.getDBID(), network.getDBID());
	}

	public void save(NetworkAddress address) throws SQLException {
		Object[] values = { address.getOrg().getDBID(),
				address.getTransportNetwork() == null ? null : address.getTransportNetwork().getDBID(), address.getAddress() };
		if (address.getDBID() == 0)
			address.setDBID(DBRows.insert(db, "INSERT INTO NetworkAddress (Org, Network, Address) VALUES (?,?,?)", values));
		else
			DBRows.update(db, "UPDATE NetworkAddress SET Org=?, Network=?, Address=? WHERE ID=?", values[0], values[1],
					values[2], address.getDBID());
	}

	private List<NetworkAddress> addresses(String sql, Org org, Object... args) throws SQLException {
		List<NetworkAddress> result = new ArrayList<NetworkAddress>();
		for (Object[] row : DBRows.select(db, sql, args)) {
			NetworkAddress address = new NetworkAddress(org instanceof ExternalOrg ? (ExternalOrg) org : null);
			address.setDBID(DBRows.intValue(row[0]));
			address.setTransportNetwork(getTransportNetwork(DBRows.intValue(row[1])));
			address.setAddress((String) row[2]);
			result.add(address);
		}
		return result;
	}
}
