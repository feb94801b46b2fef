// Stand-in for the host platform's document type, read from the module configuration.
package com.priretec.courier.doc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.priretec.courier.core.ModuleConfig;

/**
 * Тип документа: поля, таблицы и элемент конфигурации с процедурами типа.
 */
public class DocType {

	private final int dbid;
	private final String systemName;
	private final String name;
	private final boolean canBeSended;
	private final boolean useCurrentOrgContext;
	private final Map<String, DocFieldType> fields = new LinkedHashMap<String, DocFieldType>();
	private final Map<String, List<String>> tables = new LinkedHashMap<String, List<String>>();
	private final Element element;

	public DocType(int dbid, Element element) {
		this.dbid = dbid;
		this.element = element;
		systemName = element.getAttribute("systemName");
		name = element.getAttribute("name");
		canBeSended = Boolean.parseBoolean(element.getAttribute("canBeSended"));
		useCurrentOrgContext = Boolean.parseBoolean(element.getAttribute("useCurrentOrgContext"));
		for (Element f : ModuleConfig.children(element, "field")) {
			String type = f.getAttribute("type");
			fields.put(f.getAttribute("name"), new DocFieldType(f.getAttribute("name"), f.getAttribute("caption"),
					type.isEmpty() ? "String" : type));
		}
		for (Element t : ModuleConfig.children(element, "table")) {
			List<String> columns = new ArrayList<String>();
			for (Element c : ModuleConfig.children(t, "column"))
				columns.add(c.getAttribute("name"));
			tables.put(t.getAttribute("name"), columns);
		}
	}

	public int getDBID() {
		return dbid;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Документы этого типа отправляются корреспондентам.
	 */
	public boolean canBeSended() {
		return canBeSended;
	}

	public boolean isUseCurrentOrgContext() {
		return useCurrentOrgContext;
	}

	public Map<String, DocFieldType> getFieldTypes() {
		return fields;
	}

	public DocFieldType getFieldType(String field) {
		return fields.get(field);
	}

	/**
	 * Наименование поля для сообщений пользователю.
	 */
	public String getFieldInfo(String field) {
		DocFieldType type = fields.get(field);
		return type == null || type.getCaption().isEmpty() ? field : type.getCaption();
	}

	public Map<String, List<String>> getTableColumns() {
		return tables;
	}

	/**
	 * Свойство типа документа (атрибут его элемента конфигурации).
	 */
	public String getProperty(String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String toString() {
		return systemName;
	}
}
