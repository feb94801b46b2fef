// Stand-in for the host platform's list of dictionaries, read from the <dictionaries> section of the module configuration.
package com.priretec.dictionary.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

/**
 * The dictionaries of the module configuration:
 * <pre>
 * &lt;dictionaries>
 *   &lt;dictionary name="POA" table="qref_POA" key="ID" caption="...">  (generatedKey="true": identity key; history="true")
 *     &lt;column name="ID" type="int" caption="..."/>                  (type "string" by default)
 *     &lt;relation name="POI_PL" column="PL_ID" dictionary="JUR_PERSON" caption="..."/>
 *   &lt;/dictionary>
 * &lt;/dictionaries>
 * </pre>
 * A related dictionary must be declared before the one that refers to it.
 */
public class DictRegistry {
	private static DictRegistry instance;

	private final Element root;
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

	private DictRegistry(Element root) {
		this.root = root;
		for (Element xdict : ModuleConfig.children(ModuleConfig.child(root, "dictionaries"), "dictionary")) {
			String name = xdict.getAttribute("name");
			Table table = new Table(name, xdict.getAttribute("caption"), xdict.getAttribute("table"),
					xdict.getAttribute("key"), Boolean.parseBoolean(xdict.getAttribute("generatedKey")),
					Boolean.parseBoolean(xdict.getAttribute("history")));
			for (Element xcolumn : ModuleConfig.children(xdict, "column")) {
				String columnName = xcolumn.getAttribute("name");
				table.addColumn(new TableColumn(columnName, columnName, xcolumn.getAttribute("caption"),
						xcolumn.getAttribute("type"), null));
			}
			if (table.getKeyColumn() == null) {
				throw new IllegalStateException("Справочник " + name + ": нет ключевой колонки " + xdict.getAttribute("key"));
			}
			for (Element xrelation : ModuleConfig.children(xdict, "relation")) {
				String targetName = xrelation.getAttribute("dictionary");
				Table target = tables.get(targetName.toUpperCase());
				if (target == null) {
					throw new EUnknownTableName(targetName);
				}
				TableColumn column = table.getColumnByName(xrelation.getAttribute("column"));
				if (column == null || column.getRelation() != null) {
					throw new IllegalStateException("Справочник " + name + ": нет колонки " + xrelation.getAttribute("column"));
				}
				table.addRelation(new Relation(xrelation.getAttribute("name"), xrelation.getAttribute("caption"), table,
						column, target));
			}
			tables.put(name.toUpperCase(), table);
		}
	}

	/** The dictionaries of the configuration that the running program has loaded. */
	public static synchronized DictRegistry getInstance() {
		Courier courier = Courier.getInstance();
		if (courier == null || courier.getModuleConfig() == null) {
			throw new IllegalStateException("Конфигурация модуля не загружена");
		}
		Element root = courier.getModuleConfig().getRoot();
		if (instance == null || instance.root != root) {
			instance = new DictRegistry(root);
		}
		return instance;
	}

	/**
	 * The dictionary with that name, or else the one over the SQL table of that name, ignoring
	 * case; null when there is none.
	 */
	public Table getTableByName(String name) {
		if (name == null) {
			return null;
		}
		Table table = tables.get(name.toUpperCase());
		if (table != null) {
			return table;
		}
		for (Table t : tables.values()) {
			if (t.getTableName().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}
}
