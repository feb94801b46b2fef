/*
 * Writes the ID and issuer of a chosen certificate into the selected row of a document table,
 * using the certificate selection of GetCertInfoToTable. invoke stores the selected row of the
 * table view before delegating, and writeField writes into that stored row.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.UITools;

import javax.swing.JOptionPane;
import javax.swing.JTable;

public class GetTaxCertInfoToTable extends GetCertInfoToTable {
    private int selectedRow;

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        IDocTableView tableView = acc.getTableView(tableName);
        JTable table = ((JTable) tableView.getComponent());
        selectedRow = table.getSelectedRow();
        // With no row selected, a notice is shown and the parent's invoke is never reached.
        if (selectedRow == -1) {
            JOptionPane.showMessageDialog(
                    UITools.getComponentOwner(acc.getParentComponent()),
                    "Не выбрана строка в " + "для изменения",
                    "Импорт сертификата", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        super.invoke(acc, dc, fieldName);
    }

    public void writeField(MSCertificate msCertificate, DocContent dc) {
        IDocTable table = dc.getTable(tableName);
        // Target columns come from the inherited fields map under the keys CERT_ID and CERT_NAME.
        // The selected view row index is used directly as the document table row.
        table.setValue(msCertificate.getID(), selectedRow, (String) fields.get("CERT_ID"));
        table.setValue(CommonCryptoUtil.getCertIssuer(msCertificate), selectedRow, (String) fields.get("CERT_NAME"));
    }
}
