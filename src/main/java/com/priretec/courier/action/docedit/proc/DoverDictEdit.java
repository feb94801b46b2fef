/*
 * Opens the dictionary dialog for the "POA" path from a document editing form, but only after
 * confirming that the abonent named in the document's SYSTEMNAME field resolves to a local
 * organization. If that lookup fails, the user sees an information message instead. Before the
 * dialog is shown, its saved layout state is restored from the editor's state holder. After
 * setVisible returns, the state is written back under the same key.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.awt.Window;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class DoverDictEdit extends AbstractEditProc{
	
	public DoverDictEdit() {
        super("Редактирование справочника доверенностей");
    }

    public void init(Element xnode){
        super.init(xnode);
    }
    
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        String abonentSystemName = dc.getField("SYSTEMNAME").getValue();
        // When the check fails, the process stops after the message, so the dialog is never built
        // for an abonent that cannot be resolved.
        if(!checkAbonent(abonentSystemName)){
            JOptionPane.showMessageDialog(
                    UITools.getComponentOwner(acc.getParentComponent()),
                    "Необходимо сохранить настройки абонента",
                    "Внимание",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        editDict(acc);
	}

	/**
     * Проверка необходимого для работы со справочником доверенностей
     * условия - настройки системы (абонента) сохранены.
     */
    private boolean checkAbonent(String abonentSystemName){
        try{
            // Success means only that the lookup did not throw. The returned organization is
            // discarded, and any exception, including runtime ones, counts as "settings not
            // saved".
            Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(abonentSystemName);
        }catch(Exception e){
            return false;
        }
        return true;
    }
    
	private void editDict(IEditActionAccess acc) {
        Window parent = UITools.getComponentOwner(acc.getParentComponent());
        try {

            // The path has exactly one step, so the single next() call below always finds a step
            // and needs no hasNext check.
            String[] selectPath = new String[]{"POA"};
            SelectPath searchParh = new SelectPath(selectPath);
            SelectPath.PathStep step = (SelectPath.PathStep) searchParh.getSteps().next();
            DictViewDlg dictDlg = new DictViewDlg(parent, step.getTarget(),
                    "com.priretec.dictionary.view.DictViewDlg.1",
                    HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
            
            Properties state = acc.getStateHolder();
            // The restore and save calls use the same key, "DictSelectDlg". The state saved when
            // one invocation ends is therefore what the next invocation restores.
            dictDlg.restoreState(state, "DictSelectDlg");

            dictDlg.setVisible(true);

            dictDlg.saveState(state, "DictSelectDlg");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	
}
