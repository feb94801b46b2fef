// Stand-in for the host platform's edit action that removes the selected certificate row from a table of the organisation settings form.
package com.priretec.courier.action.docedit.proc;

import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.ui.UITools;

/**
 * Атрибут table - таблица формы со столбцами CERT_ID и CERT_NAME. Удаляется выделенная строка,
 * после подтверждения; ключи организации переписывает по таблице сохранение настроек.
 */
public class DelClientCertInTable extends AbstractEditProc {

	protected String tableName = "";
	protected DocContent docContent;

	public DelClientCertInTable() {
		super("Удаление сертификата");
	}

	@Override
	public void init(Element element) {
		super.init(element);
		tableName = element.getAttribute("table");
	}

	/**
	 * Организация, у которой удаляется сертификат: своя организация сеанса.
	 */
	public Org getOrg() throws SQLException {
		return Session.getSession().getCurrentOrg();
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String arg) throws Exception {
		docContent = dc;
		JTable table = (JTable) acc.getTableView(tableName).getComponent();
		int row = table.getSelectedRow();
		if (row == -1) {
			JOptionPane.showMessageDialog(UITools.getComponentOwner(acc.getParentComponent()),
					"Не выбрана строка с сертификатом", title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Org org = getOrg();
		Object certName = dc.getTable(tableName).getValue(row, "CERT_NAME");
		int answer = JOptionPane.showConfirmDialog(UITools.getComponentOwner(acc.getParentComponent()),
				"Удалить сертификат \"" + (certName == null ? "" : certName) + "\""
						+ (org == null ? "" : " организации " + org.getName()) + "?",
				title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION)
			dc.getTable(tableName).removeRow(row);
	}
}
