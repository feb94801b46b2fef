// Stand-in for the host platform's transport type: a kind of transport that the module configuration names by its factory.
package com.priretec.courier.pd.transport;

import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.Transport;

/**
 * Тип транспорта: имя для пользователя, системное имя (по нему сеть TransportNetwork знает свой
 * тип), транспорт и параметры подключения по умолчанию.
 */
public abstract class TransportType {

	private final String name;

	protected TransportType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String getSystemName();

	/**
	 * Новый транспорт этого типа.
	 */
	public abstract Transport getTransport();

	/**
	 * Новые параметры подключения с значениями по умолчанию.
	 */
	public abstract AccessContext getDefaultContext();

	@Override
	public String toString() {
		return name;
	}
}
