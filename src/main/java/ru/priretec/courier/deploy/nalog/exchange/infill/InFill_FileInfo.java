package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Copies file information from the parsed MNS document into document fields, keyed by the
 * configured key→doc pairs.
 */
public class InFill_FileInfo implements InFillProcedure {
	
	public MNSParser mns_parser;
	public Doc doc;
	public Map<String, String> docKeyMap;

	public InFill_FileInfo() {
		super();
	}

	// Заносит сведения о файле из разобранного документа в поля документа
	/*** Структура DOM узла файла конфигурации ***/
	/*** <fill_func type="InFill_FileInfo"> *****/
	/*** <item key="xxxxx" doc="yyyy" /> *****/
	/*** </fill_func> ***********************/
	public void init(Doc doc_,
			MNSParser mns_parser_, NodeList inFillElements_,
			IProgressIndicator ip_) {
		this.mns_parser = mns_parser_;
		this.doc = doc_;
		// A repeated key attribute keeps only its last doc target.
		this.docKeyMap = new HashMap<String, String>(1);
		for (int i = 0; i < inFillElements_.getLength(); i++) {
			Element node = (Element) inFillElements_.item(i);
			this.docKeyMap.put(node.getAttribute("key"), node
					.getAttribute("doc"));
		}
	}

	public void execute() {
		// A document without attachments is left untouched. A key absent from fileInfo passes null
		// to setValue.
		if(!doc.isContainsAttaches())
			return;
		Map<String, String> fileInfo = mns_parser.getMNSDocument()
		.getFileInfo();
		for (String key : docKeyMap.keySet()) {
			doc.getField(docKeyMap.get(key)).setValue(fileInfo.get(key));
		}
	}
}
