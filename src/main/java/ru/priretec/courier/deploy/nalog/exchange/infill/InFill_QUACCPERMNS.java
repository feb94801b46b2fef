/*
 * Fills document fields from the first attachment, read line by line as Cp866 text. init maps each
 * item's key text to a field name. For every trimmed line, execute writes the text after the last
 * occurrence of each key found in that line. It does nothing when the document has no attachments,
 * and read errors are logged.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFill_QUACCPERMNS implements InFillProcedure {

	public Doc doc;
	/**
	 * Maps key text to a field name. A repeated key keeps the last doc name.
	 */
	public Map<String, String> docKeyMap;

	public InFill_QUACCPERMNS() {
		super();
	}

	// Вытаскивает из строк первого вложения значения после указанных ключей и заполняет поля документа
	/*** Структура DOM узла файла конфигурации ***/
	/*** <fill_func type="InFill_QUACCPERMNS"> ****/
	/*** <item key="xxxxx" doc="yyyy" />       ****/
	/*** </fill_func> **************************/

	public void init(Doc doc_, MNSParser mns_perser_,
			NodeList inFillElements_, IProgressIndicator ip_) {
		this.doc = doc_;
		this.docKeyMap = new HashMap<String, String>(1);
		for (int i = 0; i < inFillElements_.getLength(); i++) {
			Element node = (Element) inFillElements_.item(i);
			this.docKeyMap.put(node.getAttribute("key"), node
					.getAttribute("doc"));
		}
	}

	public void execute() {
		if (!doc.isContainsAttaches())
			return;
		try {
			// Attachment 0 is exported to a file and decoded with the Cp866 charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(doc.getContent().getAttaches().getAttach(
							0).getData().exportToFile()), "Cp866"));
			try {
				String str;
				while ((str = br.readLine()) != null) {
					// Trimming strips surrounding whitespace, so a found value has no trailing
					// spaces.
					str = str.trim();
					Set keySet = docKeyMap.keySet();
					for (Object aKeySet : keySet) {
						String key = (String) aKeySet;
						// For example, with key "KPP=", the line "  KPP=123 " trims to "KPP=123"
						// and stores "123". Later matching lines overwrite the field, and one line
						// can fill several keys.
						if (str.lastIndexOf(key) != -1) {
							doc.getField(docKeyMap.get(key)).setValue(
									str.substring(str.lastIndexOf(key)
											+ key.length()));
						}
					}
				}
			} finally {
				// Closes the reader even when a setValue call throws.
				br.close();
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при чтении вложения "
					+ "(при формировании полей документа):", e, true);
		}
	}
}
