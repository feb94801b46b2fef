// Stand-in for the host platform's check groups: the <check> procedures of each document type in the module configuration.
package com.priretec.courier.proc.check;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocType;

import ru.priretec.courier.core.ModuleConfig;

public class CheckGroupManager {

	private static final CheckGroupManager INSTANCE = new CheckGroupManager();

	public static CheckGroupManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Группа проверок типа документа: процедуры элемента check, созданные заново.
	 */
	public CheckGroup getCheckGroup(DocType type) {
		List<AbstractCheckProc> checks = new ArrayList<AbstractCheckProc>();
		for (Element e : ModuleConfig.children(ModuleConfig.child(type.getElement(), "check"), "proc"))
			checks.add(ModuleConfig.<AbstractCheckProc>createProc(e));
		return new CheckGroup(checks);
	}
}
