// Stand-in for the host platform's source of the state icons of document rows.
package com.priretec.courier.view.docview.treetable;

import java.util.Map;

import javax.swing.Icon;

public interface IDocIconHolder {

	/**
	 * Значок строки документа по коду его состояния.
	 */
	Map<Integer, Icon> getIcons();
}
