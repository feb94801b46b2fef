package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;

import ru.priretec.core.Log;

/**
 * Вспомогательный класс для работы с МНС файлами. Специфичен для МНС.
 */
public class DeleteActionMNS extends DeleteActionBase {

	/**
	 * @param doc входящий документ
	 * @return признак главности документа
	 */
	public boolean isMainDoc(Doc doc) {
		// Any failure, such as a type with no MNS property, is logged and the document is treated
		// as not main.
		try {
			MNSDocumentProperty docP = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
			return docP.isMainFile();
		} catch (Exception ex) {
			Log.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430 \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u043e\u0441\u0442\u044c", ex);
		}
		return false;
	}
}
