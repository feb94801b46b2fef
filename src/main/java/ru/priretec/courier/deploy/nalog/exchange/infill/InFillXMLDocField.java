package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.nalog.exchange.infill.proc.InFillDocFieldProcedureXML;

/**
 * Заполнение полей документа значениями реквизитов XML-файла. Каждый элемент parameter задает
 * поле документа (атрибут doc) и реквизит файла (атрибут key), например
 * {@code <parameter doc="inn" key="ИННЮЛ"/>}; вместо реквизита можно указать класс процедуры
 * поля (атрибут class, InFillDocFieldProcedureXML), которая получает разобранный файл и дочерние
 * элементы parameter, и ее результат записывается в поле. Поля заполняются в порядке элементов;
 * как поле получает значение реквизита, решает подкласс (infillDocFields).
 */
public abstract class InFillXMLDocField implements InFillProcedureXML {

	/** Виды улиц, как они пишутся в адресе ("ул. Ленина" или "Ленина,ул"). */
	public static final String[] type_street = { "ул", "пр-кт", "пр", "пер", "б-р", "ш", "пл", "наб", "проезд", "туп",
			"аллея", "линия", "мкр", "кв-л" };
	/** Виды районов. */
	public static final String[] type_district = { "р-н", "у", "тер" };
	/** Виды населенных пунктов. */
	public static final String[] type_locality = { "пгт", "рп", "кп", "ст-ца", "аул", "с", "д", "п", "х", "ст", "г" };

	protected Doc doc;
	protected MNSXMLParser mns_perser;
	protected IProgressIndicator ip;
	/** Поле документа - реквизит файла, в порядке настройки. */
	protected Map<String, String> docFiledMapParameters;
	/** Поле документа - процедура, вычисляющая его значение. */
	protected Map<String, InFillDocFieldProcedureXML> fieldProcedures;

	@Override
	public void init(Doc doc, MNSXMLParser parser, NodeList inFillElements, IProgressIndicator ip) {
		this.doc = doc;
		this.mns_perser = parser;
		this.ip = ip;
		docFiledMapParameters = new LinkedHashMap<String, String>();
		fieldProcedures = new LinkedHashMap<String, InFillDocFieldProcedureXML>();
		for (int i = 0; i < inFillElements.getLength(); i++) {
			Element node = (Element) inFillElements.item(i);
			String field = node.getAttribute("doc");
			if (field.length() == 0)
				continue;
			docFiledMapParameters.put(field, node.getAttribute("key"));
			String className = node.getAttribute("class");
			if (className.length() > 0) {
				try {
					InFillDocFieldProcedureXML proc = (InFillDocFieldProcedureXML) Class.forName(className)
							.getDeclaredConstructor().newInstance();
					proc.init(parser, node.getChildNodes());
					fieldProcedures.put(field, proc);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException("Не удалось создать процедуру поля " + field + ": " + className, e);
				}
			}
		}
	}

	@Override
	public void execute() {
		for (String field : docFiledMapParameters.keySet()) {
			InFillDocFieldProcedureXML proc = fieldProcedures.get(field);
			if (proc != null)
				doc.getField(field).setValue(proc.execute());
			else
				infillDocFields(field);
		}
	}

	/**
	 * Заполняет поле field документа из разобранного файла.
	 */
	public abstract void infillDocFields(String field);

	/**
	 * Наименование без вида: "Ленина,ул" и "ул. Ленина" дают "Ленина".
	 */
	public String getName(String value, String[] types) {
		if (value == null)
			return "";
		int comma = value.indexOf(',');
		if (comma >= 0)
			return value.substring(0, comma).trim();
		String[] parts = splitType(value.trim(), types);
		return parts == null ? value.trim() : parts[0];
	}

	/**
	 * Вид из значения: "Ленина,ул" и "ул. Ленина" дают "ул"; значение без известного вида дает "".
	 */
	public String getType(String value, String[] types) {
		if (value == null)
			return "";
		int comma = value.indexOf(',');
		if (comma >= 0)
			return value.substring(comma + 1).trim();
		String[] parts = splitType(value.trim(), types);
		return parts == null ? "" : parts[1];
	}

	/**
	 * {наименование, вид}, если значение начинается или кончается отдельным словом вида (с точкой
	 * или без), иначе null.
	 */
	private static String[] splitType(String value, String[] types) {
		String[] words = value.split("\\s+");
		if (words.length < 2)
			return null;
		for (String type : types) {
			if (isType(words[0], type))
				return new String[] { value.substring(words[0].length()).trim(), type };
			if (isType(words[words.length - 1], type))
				return new String[] { value.substring(0, value.length() - words[words.length - 1].length()).trim(), type };
		}
		return null;
	}

	private static boolean isType(String word, String type) {
		return word.equalsIgnoreCase(type) || word.equalsIgnoreCase(type + ".");
	}
}
