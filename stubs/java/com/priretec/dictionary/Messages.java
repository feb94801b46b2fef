// Stand-in for the host platform's texts of the dictionary windows.
package com.priretec.dictionary;

import java.util.HashMap;
import java.util.Map;

public class Messages {
	private static final Map<String, String> TEXTS = new HashMap<String, String>();

	static {
		TEXTS.put("DictSelectDlg.choice", "Выбор из справочника");
		TEXTS.put("DictViewDlg.add", "Добавить");
		TEXTS.put("DictViewDlg.delete", "Удалить");
		TEXTS.put("DictViewDlg.close", "Закрыть");
		TEXTS.put("TableEditPanel.search", "Поиск:");
		TEXTS.put("TableEditPanel.saveError", "Ошибка при записи в справочник");
	}

	private Messages() {
	}

	/** The text of the key; "!key!" for a key that has none. */
	public static String getString(String key) {
		String text = TEXTS.get(key);
		return text != null ? text : '!' + key + '!';
	}
}
