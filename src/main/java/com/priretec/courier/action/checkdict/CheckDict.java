/*
 * When the main window opens, or when the user asks to exit, checks the responsible-executor
 * dictionary and offers to fill it in. This only happens for the MNS module, and not in UP mode.
 * Both listener methods use the same gate: first the module name, then the UP-mode lookup for the
 * current organisation. An SQLException from that lookup is only logged. The exit check returns
 * true on every path, so it never blocks exit.
 */
package com.priretec.courier.action.checkdict;

import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.dictview.FillDictOtvIsp;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

public class CheckDict implements ICourierOpenedListener, ICourierExitListener {
	
	/**
	 * Confirmation text for the dialog in checkDictAndFullFill, built once per listener instance.
	 */
	final String  msg = new StringBuilder("Не заполнены поля 'Фамилия' и 'Имя'").append("\n")
			.append("справочника ответственных исполнителей,").append("\n")
			.append("используемых для документооборота по Требованиям НО.").append("\n")
			.append("Заполнить справочник сейчас ?")
			.toString();
	
	@Override
	public boolean isPermitToExit(IMainFrame mainFrame) {
		//Проверка на установку для МНС России
		if(OrgLoaderService.getInstance().getModuleName().equalsIgnoreCase("MNS")){
			try {
				//проверка на режим УП
				if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())){
					return true;
				}
				// checkDictAndFullFill always returns true, so exit is allowed whether the user
				// accepts, declines or filling fails.
				return checkDictAndFullFill();
			} catch (SQLException e) {
			Log.error("Ошибка при определении режима УП", e);
			}
		}
		return true;
	}

	@Override
	public void windowOpened(IMainFrame mainFrame) {
		//Проверка на установку для МНС России
		if(OrgLoaderService.getInstance().getModuleName().equalsIgnoreCase("MNS")){
			try {
				//проверка на режим УП
				if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())){
					return ;
				}
				checkDictAndFullFill();
			} catch (SQLException e) {
			Log.error("Ошибка при определении режима УП", e);
			}
		}
	}
	
	private boolean checkDictAndFullFill(){
		// The dictionary is read twice, once for each field. A null family name or a null first
		// name alone triggers the prompt; empty strings do not.
		if(MNSUtils.getFIOFromOTVISPDict().getFamily() == null || MNSUtils.getFIOFromOTVISPDict().getName() == null){
			if(JOptionPane.showConfirmDialog(UITools.getActiveWindow(), msg, "Сообщение.", JOptionPane.YES_NO_OPTION)== JOptionPane.YES_OPTION){
				FillDictOtvIsp dict = new FillDictOtvIsp();
				try {
					// Any failure while filling is logged only, and the caller still gets true.
					dict.execute();
				} catch (Exception e) {
					Log.error("Ошибка при заполнении справочникаа", e);
				}
			}
		}
		return true;
	}
}
