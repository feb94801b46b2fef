// Stand-in for the host platform's edit action that imports a certificate file into the store and writes it into the selected row of a form table.
package com.priretec.courier.action.docedit.proc;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.w3c.dom.Element;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

/**
 * Конфигурация:
 * <pre>
 * &lt;proc class="..." table="таблица формы">
 *     &lt;field name="CERT_ID" column="колонка"/>
 *     &lt;field name="CERT_NAME" column="колонка"/>
 * &lt;/proc>
 * </pre>
 * Пользователь выбирает файл сертификата (.cer, .crt); сертификат добавляется в хранилище
 * "AddressBook", и наследник пишет его в таблицу (writeField).
 */
public abstract class GetCertInfoToTable extends AbstractEditProc {

	protected String tableName = "";
	protected Map<String, String> fields = new HashMap<String, String>();

	public GetCertInfoToTable() {
		super("Импорт сертификата");
	}

	@Override
	public void init(Element element) {
		super.init(element);
		tableName = element.getAttribute("table");
		fields.clear();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals("field"))
				fields.put(((Element) n).getAttribute("name"), ((Element) n).getAttribute("column"));
	}

	/**
	 * Ошибки чтения файла и хранилища показываются пользователю; таблица тогда не меняется.
	 */
	public void invoke(IEditActionAccess acc, DocContent dc, String arg) {
		AdvancedFileChooser chooser = new AdvancedFileChooser(new File(System.getProperty("user.dir")));
		chooser.setDialogTitle(title);
		chooser.setFileFilter(new FileNameExtensionFilter("Сертификаты (*.cer, *.crt)", "cer", "crt"));
		if (chooser.showOpenDialog(UITools.getComponentOwner(acc.getParentComponent())) != JFileChooser.APPROVE_OPTION)
			return;
		MSCertificate cert;
		try {
			MSCertificateStore file = MSCertificateStore.openFileStore(null, chooser.getSelectedFile(), false, false);
			try {
				List<MSCertificate> certs = file.getCertificateList();
				if (certs.isEmpty())
					throw new IllegalArgumentException("В файле " + chooser.getSelectedFile() + " нет сертификата");
				cert = certs.get(0);
			} finally {
				file.close();
			}
			MSCertificateStore store = MSCertificateStore.openSystemStore(null, "AddressBook");
			try {
				store.addOrReplaceCertificate(cert);
				store.commit();
			} finally {
				store.close();
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage(UITools.getComponentOwner(acc.getParentComponent()), "Ошибка импорта сертификата", e);
			return;
		}
		writeField(cert, dc);
	}

	/**
	 * Пишет сертификат в документ.
	 */
	public abstract void writeField(MSCertificate cert, DocContent dc);
}
