/*
 * Copies attributes of the session's current organization from the org_attrib dictionary into
 * document fields, as an InFillProcedureXML. The copy runs only when MNSUtils.getISUP is true for
 * that organization's system name. init records each item's dict and doc attributes. execute then
 * runs one FindByRelDict lookup per entry, matched on SYSTEMNAME, and writes the first result.
 * Failures are passed to CommonUtils.logMessage.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFill_XML_From_Org_Attrib implements InFillProcedureXML {

	public Doc doc;
	/**
	 * Maps a dict column name to a document field name. A repeated dict attribute keeps only the
	 * last doc name.
	 */
	public Map<String, String> dictDocMap;

	public InFill_XML_From_Org_Attrib() {
		super();
	}

	// Вытаскивает из справочника org_attrib поле указанное в справочнике и
	// заносит в поле документа
	/*** Структура DOM узла файла конфигурации ***/
	/*** <fill_func type="InFill_XML_From_Org_Attrib"> *****/
	/*** <item dict="xxxxx" doc="yyyy" /> *****/
	/*** </fill_func> ***********************/
	public void init(Doc doc_, MNSXMLParser mns_perser_,
			NodeList inFillElements_, IProgressIndicator ip_) {
		this.doc = doc_;
		this.dictDocMap = new HashMap<String, String>(1);
		for (int i = 0; i < inFillElements_.getLength(); i++) {
			Element node = (Element) inFillElements_.item(i);
			this.dictDocMap.put(node.getAttribute("dict"), node
					.getAttribute("doc"));
		}
	}

	public void execute() {
		try {
			String localOrgName = Session.getSession().getCurrentOrg()
					.getSystemName();
			// When this is false, no field is written.
			if (MNSUtils.getISUP(localOrgName)) {
				for (Map.Entry<String, String> entrySet : dictDocMap.entrySet()) {
					// A new finder is made per entry because each init names a different column to
					// return.
					FindByRelDict findOrg = new FindByRelDict();
					findOrg.init("org_attrib", "SYSTEMNAME", localOrgName,
							entrySet.getKey(), true);
					// Only the first search result is used, and it is cast to String.
					String dictValue = (String) findOrg.search().get(0);
					doc.getContent().getField(entrySet.getValue()).setValue(
							dictValue);
				}
			}
		} catch (Exception e) {
			String msg = "Ошибка при выполнении процедуры заполнения полей документа( InFill_From_Org_Attrib ):";
			CommonUtils.logMessage(msg, e, true);
		}
	}
}
