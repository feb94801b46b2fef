/*
 * Loads tax office settings for the code in the document's TAXCODE field and reuses the message
 * handling of FindPostInfo. ImportMNSUtil.getTaxInfo fetches the settings from the database named
 * by taxBasePath and taxBaseName. They then replace the contents of the taxtable and cert_taxtable
 * document tables, after which the certificate store is reloaded.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class FindTaxInfo extends FindPostInfo {

    @Override
    public void init(Element xnode) {
        // Only the two attributes are read; unlike in the parent, no ini file is loaded, so
        // post_prop is not set here.
        taxBaseName = xnode.getAttribute("taxBaseName");
        taxBasePath = xnode.getAttribute("taxBasePath");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        docContent = dc;
        String taxCode = (String) dc.getField("TAXCODE").getValue();
        boolean isOneWindow = ImportMNSUtil.isOneWindow(dc);
        String regionCode = ImportMNSUtil.getRegionCode(dc);
        // A 4-character code is required only in one-window mode; otherwise the lookup runs with
        // whatever code is present, null included.
        if ((taxCode!=null && taxCode.length()==4) || !isOneWindow){
            List<Map<String, String>> taxInfo = null;
            try {
                taxInfo = ImportMNSUtil.getTaxInfo(taxBaseName, taxBasePath, regionCode,
                        ImportMNSUtil.isOneWindow(docContent), taxCode);
                // A null or empty result returns before either table is touched.
                if (taxInfo==null || taxInfo.isEmpty()){
                    showMessage("Отсутствуют настройки НО для инспекции: " + taxCode +
                            "\nНастройки не изменены!" +
                            "\nВыполните настройки вручную или обратитесь в службу тех. поддержки", null);
                    return;
                }
                IDocTable taxDocTable = dc.getTable("taxtable");
                // Both tables are cleared before the new rows are added, so if adding throws,
                // their earlier contents are already gone.
                ImportMNSUtil.clearTable(taxDocTable);
                IDocTable cert_taxtable = dc.getTable("cert_taxtable");
                ImportMNSUtil.clearTable(cert_taxtable);
                ImportMNSUtil.addTaxOrgPropertyToDocTable(taxInfo, taxDocTable,
                        cert_taxtable);
            } catch (Exception e){
                showMessage("Ошибка получения данных из БД с настройками НО: " + taxBasePath +
                        "\\" + taxBaseName + ".mdb", e);
                return;
            }
            ImportMNSUtil.reloadMSCertificateStore();
            showMessage("Загружены настройки НО для инспекции: " + taxCode, null);
        } else {
            showMessage("Неверно указан код НО\n Код НО должен содержать 4 цифры", null);
        }
    }

}
