// Stand-in for the host platform's transport network (table TransportNetwork): a way of exchange of one transport type.
package com.priretec.courier.pd.transport;

import org.w3c.dom.Element;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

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

	/**
	 * Тип транспорта сети: тот из типов фабрик раздела &lt;transportTypes&gt; конфигурации модуля,
	 * системное имя которого равно TypeName сети.
	 */
	public TransportType getTransportType() {
		Element section = ModuleConfig.child(Courier.getInstance().getModuleConfig().getRoot(), "transportTypes");
		for (Element e : ModuleConfig.children(section, "factory")) {
			TransportType type = ModuleConfig.<TransportTypeFactory>createProc(e).getTransportType();
			if (type.getSystemName().equals(typeName))
				return type;
		}
		throw new IllegalStateException("В конфигурации модуля нет типа транспорта " + typeName + " сети " + name);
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
