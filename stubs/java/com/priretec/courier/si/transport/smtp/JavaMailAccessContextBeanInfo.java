// Stand-in for the host platform's description of the e-mail access context's properties (what a network access's settings show and set).
package com.priretec.courier.si.transport.smtp;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Описывает параметры подключения класса, имя которого - имя этого класса без "BeanInfo"
 * (JavaMailAccessContext или его наследник с пустым наследником этого описания).
 */
public class JavaMailAccessContextBeanInfo extends SimpleBeanInfo {

	private static final String[][] PROPERTIES = {
			{ "address", "Адрес в сети передачи" },
			{ "serverAddressSMTP", "Сервер SMTP" },
			{ "smtpPort", "Порт SMTP" },
			{ "serverAddressPOP3", "Сервер POP3" },
			{ "popPort", "Порт POP3" },
			{ "userName", "Имя учетной записи" },
			{ "password", "Пароль" },
			{ "smtpAuthentication", "Аутентификация SMTP" },
			{ "strategyName", "Шифрование соединения" },
			{ "timeout", "Таймаут, с" },
			{ "connectionTimeout", "Таймаут соединения, с" },
			{ "maxAttempts", "Число попыток подключения" },
			{ "pauseBetweenAttempts", "Пауза между попытками, с" } };

	private Class<?> getBeanClass() {
		String name = getClass().getName();
		try {
			return Class.forName(name.substring(0, name.length() - "BeanInfo".length()));
		} catch (ClassNotFoundException e) {
			throw (Error) new Error(e.toString()).initCause(e);
		}
	}

	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(getBeanClass());
		desc.setDisplayName("Настройки");
		String[] order = new String[PROPERTIES.length];
		for (int i = 0; i < order.length; i++)
			order[i] = PROPERTIES[i][0];
		desc.setValue("PropertyOrder", order);
		return desc;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor[] result = new PropertyDescriptor[PROPERTIES.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new PropertyDescriptor(PROPERTIES[i][0], getBeanClass());
				result[i].setDisplayName(PROPERTIES[i][1]);
				result[i].setShortDescription(PROPERTIES[i][1]);
			}
			return result;
		} catch (IntrospectionException e) {
			throw (Error) new Error(e.toString()).initCause(e);
		}
	}

	@Override
	public int getDefaultPropertyIndex() {
		return 0;
	}
}
