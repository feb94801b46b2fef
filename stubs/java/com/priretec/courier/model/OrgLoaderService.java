// Stand-in for the host platform's service that tells which installed module an organisation works with (one module here: the module configuration's).
package com.priretec.courier.model;

import org.w3c.dom.Element;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

public class OrgLoaderService {

	private static final OrgLoaderService instance = new OrgLoaderService();

	public static OrgLoaderService getInstance() {
		return instance;
	}

	/**
	 * Системное имя модуля организации (атрибут name конфигурации модуля, например MNS): модуль
	 * установлен один, с ним работают все организации.
	 */
	public String getModuleName(LocalOrg org) {
		return Courier.getInstance().getModuleConfig().getRoot().getAttribute("name");
	}

	/**
	 * Системное имя модуля текущей организации.
	 */
	public String getModuleName() {
		return getModuleName(Session.getSession().getCurrentOrg());
	}

	/**
	 * Название и версия модуля с этим системным именем (раздел moduleInfo конфигурации модуля);
	 * null, если такого модуля нет.
	 */
	public static ModuleInfo getVersionModuleBySystemName(String systemName) {
		Element root = Courier.getInstance().getModuleConfig().getRoot();
		Element info = ModuleConfig.child(root, "moduleInfo");
		if (info == null || !root.getAttribute("name").equals(systemName))
			return null;
		return new ModuleInfo(systemName, info.getAttribute("name"), info.getAttribute("version"));
	}
}
