/*
 * Opens the dictionary dialog for `qref_otv_isp`, with the session's saved window state restored
 * before it is shown and written back afterwards.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.app.Session;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.util.Properties;

public class FillDictOtvIsp {

    public static final String OTV_ISP_DICT_NAME = "qref_otv_isp";

    public FillDictOtvIsp() {
    }

    public void execute() throws Exception {
        String[] selectPath = new String[]{OTV_ISP_DICT_NAME};

        SelectPath searchPath = new SelectPath(selectPath);
        // The path has one element, so the first step is the only one and its target is the
        // dictionary the dialog shows.
        SelectPath.PathStep step = (SelectPath.PathStep) searchPath.getSteps().next();

        DictViewDlg dict = new DictViewDlg(UITools.getActiveWindow(), step.getTarget(), "com.priretec.dictionary.view.DictViewDlg.1", HelpManager.getHelpBroker("HelpSet"));
        Properties state = Session.getSession().getStateHolder();
        // State is restored and saved under the same `DictViewDlg` key in the shared session
        // properties, so the save after `setVisible` returns overwrites what was restored.
        dict.restoreState(state, "DictViewDlg");
        dict.setVisible(true);
        dict.saveState(state, "DictViewDlg");
    }

}
