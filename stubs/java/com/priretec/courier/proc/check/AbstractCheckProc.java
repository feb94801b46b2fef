// Stand-in for the host platform's base of the save-time document checks.
package com.priretec.courier.proc.check;

import org.w3c.dom.Element;

import com.priretec.courier.doc.DocContent;

/**
 * Процедура проверки документа. Атрибуты элемента конфигурации: field - проверяемое поле,
 * description - текст ошибки.
 */
public abstract class AbstractCheckProc {

	protected final String title;
	protected String fieldName = "";
	protected String errorDesc = "";

	public AbstractCheckProc(String title) {
		this.title = title;
	}

	public void init(Element element) {
		fieldName = element.getAttribute("field");
		errorDesc = element.getAttribute("description");
	}

	public String getTitle() {
		return title;
	}

	public abstract void checkDoc(DocContent dc) throws ECheckFailed;

	/**
	 * Проверка не пройдена: сообщение - текст ошибки из конфигурации или, без него, наименование
	 * поля; переданный вместо поля текст следует за ними (с новой строки после текста ошибки).
	 */
	protected void fail(DocContent dc, String field) throws ECheckFailed {
		if (!errorDesc.isEmpty())
			throw new ECheckFailed(field.isEmpty() || dc.getFields().have(field) ? errorDesc : errorDesc + "\n" + field);
		throw new ECheckFailed(dc.getFields().have(field) ? title + ": " + dc.getType().getFieldInfo(field) : field);
	}

	/**
	 * Проверка не пройдена с пояснением detail.
	 */
	protected void fail(DocContent dc, String field, String detail) throws ECheckFailed {
		String head = !errorDesc.isEmpty() ? errorDesc
				: dc.getFields().have(field) ? title + ": " + dc.getType().getFieldInfo(field) : title;
		throw new ECheckFailed(head + "\n" + detail);
	}
}
