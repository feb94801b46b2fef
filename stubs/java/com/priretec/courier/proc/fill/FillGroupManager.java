// Stand-in for the host platform's fill groups: the <fill group="..."> procedures of each document type in the module configuration.
package com.priretec.courier.proc.fill;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocType;

import ru.priretec.courier.core.ModuleConfig;

public class FillGroupManager {

	private static final FillGroupManager INSTANCE = new FillGroupManager();

	public static FillGroupManager getInstance() {
		return INSTANCE;
	}

	private Element find(DocType type, String group) {
		for (Element e : ModuleConfig.children(type.getElement(), "fill"))
			if (e.getAttribute("group").equals(group))
				return e;
		return null;
	}

	public boolean isFillGroupExist(DocType type, String group) {
		return find(type, group) != null;
	}

	/**
	 * Группа заполнения; у типа без такой группы она пуста.
	 */
	public FillGroup getFillGroup(DocType type, String group) {
		return new FillGroup(ModuleConfig.children(find(type, group), "proc"));
	}
}
