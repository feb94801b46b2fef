// Stand-in for the host platform's transport network (table TransportNetwork): a way of exchange of one transport type.
package com.priretec.courier.pd.transport;

public class TransportNetwork {

	private final int dbid;
	private final String name;
	private final String typeName;

	public TransportNetwork(int dbid, String name, String typeName) {
		this.dbid = dbid;
		this.name = name;
		this.typeName = typeName;
	}

	public int getDBID() {
		return dbid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Системное имя типа транспорта, например MNSSMTPPriretecReport.
	 */
	public String getTypeName() {
		return typeName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TransportNetwork && ((TransportNetwork) o).dbid == dbid;
	}

	@Override
	public int hashCode() {
		return dbid;
	}

	@Override
	public String toString() {
		return name;
	}
}
