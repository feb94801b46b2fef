// Stand-in for the host platform's registry of exchange systems: the import systems of the module configuration.
package com.priretec.courier.exchange;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

/**
 * The import systems listed under {@code <importSystems>} of the loaded module configuration.
 */
public class ExchangeSystemFactory {

	private static ExchangeSystemFactory instance;

	private final Element root;
	private final List<ImportSystem> importSystems = new ArrayList<ImportSystem>();

	private ExchangeSystemFactory(Element root) {
		this.root = root;
		for (Element e : ModuleConfig.children(ModuleConfig.child(root, "importSystems"), "importSystem"))
			importSystems.add(new ImportSystem(e));
	}

	/**
	 * The registry of the current start's module configuration (made again when another start has
	 * loaded another one).
	 */
	public static synchronized ExchangeSystemFactory getInstance() {
		Element root = Courier.getInstance().getModuleConfig().getRoot();
		if (instance == null || instance.root != root)
			instance = new ExchangeSystemFactory(root);
		return instance;
	}

	public List<ImportSystem> getImportSystems() {
		return importSystems;
	}

	/**
	 * The import system with this system name, or else with this name; null when there is none.
	 */
	public ImportSystem getImportSystem(String name) {
		for (ImportSystem system : importSystems)
			if (system.getSystemName().equals(name))
				return system;
		for (ImportSystem system : importSystems)
			if (system.getName().equals(name))
				return system;
		return null;
	}
}
