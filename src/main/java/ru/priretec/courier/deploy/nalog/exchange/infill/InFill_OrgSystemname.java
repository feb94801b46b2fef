/*
 * Writes the system name of the organization that owns the document into one configured field.
 * Errors are shown in a message box and logged, not thrown.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class InFill_OrgSystemname implements InFillProcedure{

	public Doc doc;
	public String doc_field;
	
	public InFill_OrgSystemname() {
		super();
	}
	
	// Вытаскивает SystemName организации-владельца документа и заносит вывод в поле, указанное в node документа
	/*** Структура DOM узла файла конфигурации ***/
	/*** <fill_func type="InFill_OrgSystemname"> *****/
	/*** <item doc="yyyy" /> *****/
	/*** </fill_func> ***********************/
	public void init(Doc doc_, MNSParser mns_perser_, NodeList inFillElements_,
			IProgressIndicator ip_) {
		this.doc = doc_;
		for (int i = 0; i < inFillElements_.getLength(); i++) {
			Element node = (Element) inFillElements_.item(i);
			// Each item overwrites doc_field, so only the last item's doc attribute counts. With
			// no items, doc_field stays null.
			this.doc_field = node.getAttribute("doc");
		}
	}

	public void execute() {
		try {
			// Uses the document's owning organization, not the session's current one.
			doc.getContent().getField(this.doc_field).setValue(doc.getOrgOwned().getSystemName());
		} catch (Exception e) {
			String msg = "Ошибка при выполнении процедуры заполнения полей документа( InFill_OrgSystemname ):";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
		}		
	}
}
