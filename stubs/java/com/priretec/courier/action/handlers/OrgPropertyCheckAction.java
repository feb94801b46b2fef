// Stand-in for the host platform's check action of the abonent (organisation settings) form: shows why the form failed its checks.
package com.priretec.courier.action.handlers;

import javax.swing.JOptionPane;

import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

public class OrgPropertyCheckAction {

	public static final String TITLE = "Проверка настроек абонента";

	private final IActionAccess acc;

	public OrgPropertyCheckAction(IActionAccess acc) {
		this.acc = acc;
	}

	/**
	 * Показывает над формой сообщение о непройденных проверках.
	 */
	public void showErrorMesage(String message) {
		JOptionPane.showMessageDialog(UITools.getComponentOwner(acc == null ? null : acc.getParentComponent()),
				message, TITLE, JOptionPane.WARNING_MESSAGE);
	}
}
