/*
 * Requires exactly one option out of a configured set to be selected in the document. init reads
 * each checkList element found under the list elements into an option record holding a field name,
 * a selecting value and a description. checkDoc counts the options whose document field equals
 * that value, ignoring case. When the count is not one, it fails with a message built by
 * prepareMsg.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class isSelectedSingleOption extends AbstractCheckProc {

	List<CheckField> checkFieldList = new ArrayList<CheckField>(1);

	public isSelectedSingleOption() {
		super("Проверка выбора уникального варианта.");
	}

	@Override
	public void init(Element element) {
		super.init(element);
		NodeList xList = element.getElementsByTagName("list");
		for (int j = 0; j < xList.getLength(); j++) {
			Element dict = (Element) xList.item(j);
			NodeList checkList = dict.getElementsByTagName("checkList");
			for (int i = 0; i < checkList.getLength(); i++) {
				Element fill = (Element) checkList.item(i);
				CheckField checkField = new CheckField();
				checkField.setName(fill.getAttribute("fieldName"));
				checkField.setValue(fill.getAttribute("value"));
				checkField.setDescription(fill.getAttribute("description"));
				checkFieldList.add(checkField);
			}
		}
	}

	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed {
		List<String> descriptionList = new ArrayList<String>(1);
		for (CheckField checkField : checkFieldList) {
			// Fields absent from the document count as not selected.
			if ((doc.getField(checkField.getName()) != null)
					&& doc.getField(checkField.getName()).getValue().equalsIgnoreCase(checkField.getValue())) {
				descriptionList.add(checkField.getDescription());
			}
		}
		switch (descriptionList.size()) {
		case 0:
			// With no selection the list is empty, so prepareMsg names all configured options
			// instead.
			errorDesc = "Не выбрано ни одного варианта из: \n" + prepareMsg(descriptionList)
					+ "\nНеобходимо выбрать хотя бы один вариант.";
			throw new ECheckFailed(errorDesc);
		case 1:
			break;
		default:
			errorDesc = "Выбрано более одного варианта. \n"
					+ "Выбраны варианты: " + prepareMsg(descriptionList)
					+ "\nНеобходимо выбрать только один вариант";
			throw new ECheckFailed(errorDesc);
		}
	}

	/**
	 * Joins the given descriptions with commas, or all configured descriptions when the list is
	 * empty. For A and B it builds "A, B, ", trims that to "A, B," and cuts at the last comma to
	 * give "A, B".
	 */
	public String prepareMsg(List<String> descrList) {

		StringBuffer sb = new StringBuffer();
		String result = "";
		if (descrList.isEmpty()) {
			for (CheckField checkField : checkFieldList) {
				sb.append(checkField.getDescription()).append(", ");
			}
			result = sb.toString().trim();
			return result.substring(0, result.lastIndexOf(","));

		} else {
			for (String str : descrList) {
				sb.append(str).append(", ");

			}
			result = sb.toString().trim();

			return result.substring(0, result.lastIndexOf(","));
		}
	}

	/**
	 * One configured option: the document field to read, the value that marks it selected, and the
	 * text shown in failure messages.
	 */
	class CheckField {

		private String name;
		private String value;
		private String description;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

}
