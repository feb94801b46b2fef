// Stand-in for the host platform's exchange agreements: those of the module configuration's <exchangeAgreements> section.
package com.priretec.courier.manager;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.priretec.courier.doc.attach.adapter.AttachDataAdapter;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.EDBObjectNotFound;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

public class ExchangeManager {

	private List<ExchangeAgreement> agreements;

	/**
	 * Соглашение об обмене по имени.
	 */
	public ExchangeAgreement getExchangeAgreement(String name) throws EDBObjectNotFound {
		for (ExchangeAgreement agreement : getExchangeAgreements())
			if (agreement.getName().equals(name))
				return agreement;
		throw new EDBObjectNotFound("Нет соглашения об обмене " + name);
	}

	/**
	 * Соглашение организации, для которой оно не задано: первое в конфигурации модуля; null,
	 * если соглашений нет.
	 */
	public ExchangeAgreement getDefaultExchangeAgreement() {
		List<ExchangeAgreement> list = getExchangeAgreements();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Соглашения конфигурации модуля; адаптер вложений соглашения (атрибут attachAdapter)
	 * создается при загрузке и регистрирует параметры вложений.
	 */
	private synchronized List<ExchangeAgreement> getExchangeAgreements() {
		if (agreements == null) {
			agreements = new ArrayList<ExchangeAgreement>();
			Element section = ModuleConfig.child(Courier.getInstance().getModuleConfig().getRoot(), "exchangeAgreements");
			for (Element e : ModuleConfig.children(section, "exchangeAgreement"))
				agreements.add(new ExchangeAgreement(e.getAttribute("name"), e.getAttribute("signFormat"),
						e.getAttribute("signAlgorithm"), e.getAttribute("cryptoAlgorithm"), createAdapter(e.getAttribute("attachAdapter"))));
		}
		return agreements;
	}

	private static AttachDataAdapter createAdapter(String className) {
		if (className.isEmpty())
			return null;
		try {
			return (AttachDataAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Нет адаптера вложений " + className, e);
		}
	}
}
