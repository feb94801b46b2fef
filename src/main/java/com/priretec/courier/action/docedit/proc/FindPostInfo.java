/*
 * Loads mail server settings for the document's region from an ini file named in the action
 * configuration and writes them into the document. init reads the file once, from
 * taxBasePath/taxBaseName, into post_prop. invoke takes the region code from the document, looks
 * up its settings in that map, adds them to the document table and reloads the certificate store.
 * Outcomes are reported through showMessage.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.UITools;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class FindPostInfo extends AbstractEditProc {
    public FindPostInfo() {
        super("Загрузка региональных настроек");
    }

    public FindPostInfo(String s) {
        super(s);
    }

    public String taxBaseName;
    public String taxBasePath;
    public DocContent docContent;
    public Map<String,Map<String,String>> post_prop;

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        taxBaseName = xnode.getAttribute("taxBaseName");
        taxBasePath = xnode.getAttribute("taxBasePath");
        post_prop = ImportMNSUtil.readIniFile(new File(taxBasePath,taxBaseName));
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        docContent = dc;
        String regionCode = ImportMNSUtil.getRegionCode(dc);
        // Only the length is checked: any two-character code passes, while null or any other
        // length gets the error notice.
        if (regionCode!=null && regionCode.length()==2){
            Map<String, String> postInfo = ImportMNSUtil.getPostInfo(post_prop,regionCode);
            if (postInfo!=null && !postInfo.isEmpty()){
                ImportMNSUtil.addPostOrgPropertyToDocTable(docContent, postInfo);
                // The reload happens whenever settings were written, even when PSEMAIL is absent
                // and no confirmation is shown.
                ImportMNSUtil.reloadMSCertificateStore();
                if (postInfo!=null && postInfo.get("PSEMAIL")!=null) {
                    showMessage("Загружены настройки для Почтового сервера: \n(" + postInfo.get("PSEMAIL") + ")", null);
                }
            } else {
                showMessage("Отсутствуют настройки почтового сервера для региона: " + regionCode +
                        "\nНастройки не изменены!" +
                        "\nВыполните настройки вручную или обратитесь в службу тех. поддержки", null);
            }

        } else {
            showMessage("Неверно указан код региона\n Код региона должен содержать 2 цифры", null);
        }
    }

    /**
     * Shows a modal notice over the active window and also logs the exception when one is passed.
     * JOptionPane.CLOSED_OPTION equals PLAIN_MESSAGE (-1), so the notice shows no icon.
     */
    public void showMessage(String msg, Exception e) {
        JOptionPane.showMessageDialog(UITools.getActiveWindow(),
                msg, "Внимание!", JOptionPane.CLOSED_OPTION);
        if (e != null){
            Log.error(msg, e);
        }

    }

}
