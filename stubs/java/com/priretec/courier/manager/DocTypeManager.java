// Stand-in for the host platform's catalogue of document types, filled from the module configuration.
package com.priretec.courier.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.UserGroup;

public class DocTypeManager {

	private final Map<String, DocType> types = new LinkedHashMap<String, DocType>();

	public void addType(DocType type) {
		types.put(type.getSystemName(), type);
	}

	/**
	 * Тип документа по системному имени; null, если такого типа нет.
	 */
	public DocType getType(String systemName) {
		return types.get(systemName);
	}

	public DocType getDocTypeBySystemName(String systemName) {
		return types.get(systemName);
	}

	public DocType getTypeForSystem(String systemName) throws EUnknownDocType {
		DocType type = types.get(systemName);
		if (type == null)
			throw new EUnknownDocType(systemName);
		return type;
	}

	public DocType getTypeByID(int id) {
		for (DocType type : types.values())
			if (type.getDBID() == id)
				return type;
		return null;
	}

	/**
	 * Типы документов, доступные группе пользователей: заглушка не ограничивает группы, им доступны все типы.
	 */
	public List<DocType> getTypeList(UserGroup group) {
		return getTypes();
	}

	public List<DocType> getTypes() {
		return new ArrayList<DocType>(types.values());
	}
}
