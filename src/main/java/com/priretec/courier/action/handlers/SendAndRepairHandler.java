/*
 * Maintenance action that, after a Yes/No confirmation, restores lost power-of-attorney reference
 * data by running FixPOAProgressDialog, but only when MNSUtils.getISUP reports the mode as on for
 * the current session organisation's system name; otherwise it tells the user nothing is needed.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.FixPOAProgressDialog;

import java.awt.Window;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class SendAndRepairHandler extends Handler{

	public SendAndRepairHandler(IActionAccess acc) {
		 super(acc);
	}

	@Override
	public void execute() {
		
		// Anything other than "Yes", including closing the dialog, stops here.
		if (JOptionPane.showConfirmDialog(acc.getParentComponent(), "Восстановить утраченные данные в справочнике " +
				"\"Сведения о доверенностях\" ?", "Обслуживание", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)   
	    	return;   
	     
		try {
			// A SQLException from reading the flag is shown and logged; the parent component must
			// be a Window for the cast to succeed.
			if (MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName()))
				FixPOAProgressDialog.execute((Window)acc.getParentComponent());
			else
				JOptionPane.showMessageDialog(acc.getParentComponent(), "Режим УП не используется. Выполнение процедуры не требуется.", "Сообщение", JOptionPane.PLAIN_MESSAGE);
		} catch (SQLException e) {
			MsgBox.showErrorMessage("Ошибка при получении признака режима УП.", e);
			Log.error("Ошибка при получении признака режима УП.", e);
		}
	}
}
