// Stand-in for the host platform's fill procedure that copies columns of a dictionary row into document fields.
package com.priretec.courier.stdproc.fill;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;

/**
 * Конфигурация:
 * <pre>
 * &lt;proc class="..." qref="справочник" exactSearch="true">
 *     &lt;keyfields dict="колонка" text="значение или SYSTEMNAME"/>
 *     &lt;fields dict="колонка" doc="поле документа"/>
 * &lt;/proc>
 * </pre>
 * Справочник - из раздела dictionaries конфигурации модуля. Ищется первая строка, у которой
 * колонки keyfields отвечают значениям text (SYSTEMNAME - системное имя текущей организации),
 * точно при exactSearch="true"; ее колонки fields пишутся в поля документа. Без такой строки поля
 * не меняются.
 */
public class FillOrgAttribRel extends AbstractFillProc {

	protected String dataName = "";
	protected boolean exactSearch;
	protected String[] keyDictFields = new String[0];
	protected String[] keyDocFields = new String[0];
	protected String[] dictFields = new String[0];
	protected String[] docFields = new String[0];

	public FillOrgAttribRel() {
		super("Заполнение полей из справочника");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		dataName = xnode.getAttribute("qref");
		exactSearch = xnode.getAttribute("exactSearch").equals("true");
		NodeList list = xnode.getElementsByTagName("fields");
		dictFields = new String[list.getLength()];
		docFields = new String[list.getLength()];
		for (int i = 0; i < list.getLength(); i++) {
			dictFields[i] = ((Element) list.item(i)).getAttribute("dict");
			docFields[i] = ((Element) list.item(i)).getAttribute("doc");
		}
		list = xnode.getElementsByTagName("keyfields");
		keyDictFields = new String[list.getLength()];
		keyDocFields = new String[list.getLength()];
		for (int i = 0; i < list.getLength(); i++) {
			keyDictFields[i] = ((Element) list.item(i)).getAttribute("dict");
			keyDocFields[i] = ((Element) list.item(i)).getAttribute("text");
		}
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		Table dict = DictRegistry.getInstance().getTableByName(dataName);
		if (dict == null)
			throw new ECheckFailed("Неизвестный справочник: " + dataName);
		List<TableCell> cells = new ArrayList<TableCell>();
		for (int i = 0; i < keyDictFields.length; i++)
			cells.add(new TableCell(dict.getColumnByName(keyDictFields[i]), keyDocFields[i].equalsIgnoreCase("SYSTEMNAME")
					? Session.getSession().getCurrentOrg().getSystemName() : keyDocFields[i]));
		Extraction extraction = new ExtractionFactory().extract(dict, new ExtractCondition(cells, exactSearch));
		try {
			extraction.reload();
			if (extraction.getRowCount() > 0)
				for (int i = 0; i < dictFields.length; i++)
					dc.getField(docFields[i]).setValue(extraction.getRowAt(0).getCell(dictFields[i]).getValueAsString());
		} finally {
			extraction.close();
		}
	}
}
