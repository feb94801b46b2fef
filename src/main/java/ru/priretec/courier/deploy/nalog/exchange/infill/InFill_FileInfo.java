package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.nalog.exchange.infill.proc.InFillDocFieldProcedure;

/**
 * Copies file information from the parsed MNS document into document fields, keyed by the
 * configured key→doc pairs. Вместо ключа элемент может указать класс процедуры поля (атрибут class,
 * InFillDocFieldProcedure): она получает разобранный файл и дочерние элементы, ее результат
 * записывается в поле doc после значений ключей.
 */
public class InFill_FileInfo implements InFillProcedure {
	
	public MNSParser mns_parser;
	public Doc doc;
	public Map<String, String> docKeyMap;
	/** Поле документа - процедура, вычисляющая его значение. */
	public Map<String, InFillDocFieldProcedure> fieldProcedures;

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
		this.fieldProcedures = new LinkedHashMap<String, InFillDocFieldProcedure>();
		for (int i = 0; i < inFillElements_.getLength(); i++) {
			Element node = (Element) inFillElements_.item(i);
			if (node.getAttribute("class").length() > 0) {
				try {
					InFillDocFieldProcedure proc = (InFillDocFieldProcedure) Class.forName(node.getAttribute("class"))
							.getDeclaredConstructor().newInstance();
					proc.init(mns_parser_, node.getChildNodes());
					fieldProcedures.put(node.getAttribute("doc"), proc);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException("Не удалось создать процедуру поля " + node.getAttribute("doc"), e);
				}
			} else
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
		for (Map.Entry<String, InFillDocFieldProcedure> proc : fieldProcedures.entrySet())
			doc.getField(proc.getKey()).setValue(proc.getValue().execute());
	}
}
