// Stand-in for the host platform's password prompt for key stores and keys (a modal Swing dialog).
package com.priretec.courier.action.multiaction;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import com.priretec.crypto.jca.ext.IPasswordRecovery;

public class PasswordRecovery implements IPasswordRecovery {

	private final Component parent;

	/**
	 * @param parent окно, над которым показывается запрос пароля
	 */
	public PasswordRecovery(Component parent) {
		this.parent = parent;
	}

	/**
	 * Первым пробуется пустой пароль.
	 */
	@Override
	public char[] getInitialPassword() {
		return new char[0];
	}

	/**
	 * Запрашивает пароль в диалоге "Введите пароль" + fromTitle; null - запрос отменен.
	 */
	@Override
	public char[] getPassword(String fromTitle) {
		JPasswordField field = new JPasswordField(20);
		int answer = JOptionPane.showConfirmDialog(parent, field, "Введите пароль" + fromTitle, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? field.getPassword() : null;
	}
}
