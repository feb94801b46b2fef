// Stand-in for the host platform's network access settings: the own organisation's way of exchange and its correspondents' addresses, taken from the start's settings.
package ru.priretec.courier.core;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.List;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.manager.NetworkManager;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.util.ConfigProp;

/**
 * Способ связи организации для send и receive. С настройкой Transport.Type (системное имя типа
 * транспорта: MNSSMTPPriretecReport, MNSSMTP, MNSJavaMailToFile) он записывается перед обменом
 * по настройкам: параметры подключения по умолчанию этого типа, измененные настройками
 * CONTEXT_KEYS, и адреса корреспондентов в его сети (Transport.Address.&lt;системное имя
 * корреспондента&gt;). Без нее берется первый способ связи организации, записанный в базе данных
 * (например, обработчиком настроек абонента).
 */
public class TransportSettings {

	public static final String TYPE_KEY = "Transport.Type";
	public static final String ADDRESS_KEY = "Transport.Address.";

	/**
	 * Настройка - свойство параметров подключения, которое она задает (если оно есть у параметров
	 * этого типа транспорта).
	 */
	public static final String[][] CONTEXT_KEYS = {
			{ "Mail.Address", "address" },
			{ "Mail.SMTPHost", "serverAddressSMTP" },
			{ "Mail.SMTPPort", "smtpPort" },
			{ "Mail.POP3Host", "serverAddressPOP3" },
			{ "Mail.POP3Port", "popPort" },
			{ "Mail.User", "userName" },
			{ "Mail.Password", "password" },
			{ "Mail.SMTPAuth", "smtpAuthentication" },
			{ "Mail.Strategy", "strategyName" },
			{ "Transport.ExchangePoint", "exchangePoint" } };

	/**
	 * Способ связи организации; null, если его нет.
	 */
	public static NetworkAccess getNetworkAccess(LocalOrg org) throws Exception {
		ConfigProp config = Session.getSession().getConfig();
		NetworkManager manager = Session.getCoreManager().getNetworkManager();
		List<NetworkAccess> accesses = manager.getNetworkAccessListByOrg(org);
		String type = config.getProperty(TYPE_KEY, "").trim();
		if (type.isEmpty())
			return accesses.isEmpty() ? null : accesses.get(0);
		TransportNetwork network = null;
		for (TransportNetwork n : manager.getTransportNetworkList())
			if (n.getTypeName().equals(type))
				network = n;
		if (network == null)
			throw new Courier.RefusedException("Нет транспортной сети типа " + type + " (настройка " + TYPE_KEY + ")");
		NetworkAccess access = null;
		for (NetworkAccess a : accesses)
			if (network.equals(a.getTransportNetwork()))
				access = a;
		if (access == null) {
			access = new NetworkAccess(org);
			access.setTransportNetwork(network);
			access.setName(network.getName());
		}
		AccessContext context = network.getTransportType().getDefaultContext();
		for (String[] key : CONTEXT_KEYS) {
			String value = config.getProperty(key[0]);
			if (value != null)
				setProperty(context, key[1], value.trim());
		}
		access.setContext(context);
		manager.save(access);
		for (ExternalOrg abonent : Session.getCoreManager().getOrgManager().getExternalOrgs(org)) {
			String value = config.getProperty(ADDRESS_KEY + abonent.getSystemName());
			if (value == null)
				continue;
			List<NetworkAddress> addresses = manager.getListByOrgAndTransportNetwork(abonent, network);
			NetworkAddress address = addresses.isEmpty() ? new NetworkAddress(abonent) : addresses.get(0);
			address.setTransportNetwork(network);
			address.setAddress(value.trim());
			manager.save(address);
		}
		return access;
	}

	/**
	 * Задает свойство параметров подключения, если оно у них есть (по их описанию BeanInfo).
	 */
	private static void setProperty(AccessContext context, String name, String value) throws Exception {
		for (PropertyDescriptor pd : Introspector.getBeanInfo(context.getClass()).getPropertyDescriptors()) {
			if (!pd.getName().equals(name) || pd.getWriteMethod() == null)
				continue;
			Class<?> type = pd.getPropertyType();
			Object arg;
			if (type == int.class || type == Integer.class)
				arg = Integer.valueOf(value);
			else if (type == boolean.class || type == Boolean.class)
				arg = Boolean.valueOf(value);
			else if (type == File.class)
				arg = new File(value);
			else if (type.isEnum())
				arg = enumValue(type, value);
			else
				arg = value;
			pd.getWriteMethod().invoke(context, arg);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class type, String value) {
		return Enum.valueOf(type, value);
	}
}
