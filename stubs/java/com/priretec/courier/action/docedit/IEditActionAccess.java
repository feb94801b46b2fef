// Stand-in for the host platform's access of an edit action to the document editor.
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.action.IActionAccess;

public interface IEditActionAccess extends IActionAccess {

	Doc getCurrentDoc();

	DocContent getDocContent();

	IDocFieldView getFieldView(String field);

	IDocTableView getTableView(String table);

	boolean isDocReadOnly();

	/**
	 * Разрешает или запрещает редактирование поля или таблицы.
	 */
	void setEnabled(String name, boolean enabled);

	void setVisible(String name, boolean visible);
}
