// Stand-in for the host platform's view of a document table in the editor form.
package com.priretec.courier.view.docview.form;

import javax.swing.JComponent;

public interface IDocTableView {

	/**
	 * Компонент таблицы (JTable).
	 */
	JComponent getComponent();
}
