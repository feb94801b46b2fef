/*
 * Writes certificate details into the selected row, as GetTaxCertInfoToTable does, but through the
 * JTable itself rather than the document table. init also reads taxTableName. invoke records the
 * table and its selected row, stops when no row is selected, and otherwise hands over to
 * GetCertInfoToTable, while writeField fills the row.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.UITools;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

public class GetTaxSignCertInfoToTable extends GetCertInfoToTable {
    public String taxTableName;
    public Object taxCode;
    private int selectedRow;
    private JTable table;

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        taxTableName = xnode.getAttribute("taxTableName");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        IDocTableView tableView = acc.getTableView(tableName);
        table = ((JTable) tableView.getComponent());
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

    /**
     * Columns are found by identifier in the view's column model, and getColumnIndex throws
     * IllegalArgumentException when a CODE, CERT_ID or CERT_NAME column is missing. The CODE cell
     * is written back with its current value before the certificate ID and issuer name are set.
     */
    public void writeField(MSCertificate msCertificate, DocContent dc) {
        table.setValueAt(table.getValueAt(selectedRow, table.getColumnModel().getColumnIndex("CODE")),
                selectedRow, table.getColumnModel().getColumnIndex("CODE"));
        table.setValueAt(msCertificate.getID(), selectedRow, table.getColumnModel().getColumnIndex("CERT_ID"));
        table.setValueAt(CommonCryptoUtil.getCertIssuer(msCertificate),  selectedRow, table.getColumnModel().getColumnIndex("CERT_NAME"));
    }
}
