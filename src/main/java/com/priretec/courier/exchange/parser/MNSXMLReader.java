/*
 * SAX handler that flattens an XML document into two structures. The first is a name-to-value map.
 * The second is an ordered list of `Pare` entries: for each element, a start entry with an empty
 * value, then one entry per attribute, then an end entry holding the element's collected text. It
 * also records payer blocks as index ranges into that list. A block is opened by `Документ`, or by
 * `Справка`/`ИнфЧаст` when they appear outside a `Документ`. `runParse` drives the parse, and the
 * getters are read afterwards.
 */
package com.priretec.courier.exchange.parser;

import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MNSXMLReader extends DefaultHandler {
	public static final String TAG_DOCUMENT = "Документ";
	public static final String TAG_SPRAVKA = "Справка";
	public static final String TAG_INFCHAST = "ИнфЧаст";

	/**
	 * Later writes under the same name overwrite earlier ones, so for a repeated tag or attribute
	 * the last value wins.
	 */
	private final Map<String, String> property;
	private List<Pare> propList;

	private List<TagPair> payers = new ArrayList<TagPair>();
	/**
	 * True from an element's start until the next end event, so text that follows a closing tag is
	 * never collected.
	 */
	private boolean isElement = false;
	private boolean cancelReader = false;
	/**
	 * Becomes true at the first `КНД` attribute; every later `КНД` attribute is dropped from both
	 * the map and the list.
	 */
	private boolean isKnd = false;
	private boolean isInn = false;
	/**
	 * Set by `ПрПодп="2"` or by an `СвПред` element, and stays set for the rest of the parse.
	 * While set, `ФИО` and `ФИОПред` elements supply the name parts.
	 */
	private boolean isUP = false;
	private boolean isFIO = false;
	private StringBuffer text;

	public MNSXMLReader() {
		property = new HashMap<String, String>();
		propList = new ArrayList<Pare>();
	}

	/**
	 * Returns `false` for malformed XML and `true` when parsing completes or is stopped by
	 * `CancelReadSAXException`. Any other exception propagates to the caller.
	 */
	public boolean runParse(File file) throws Exception {
		try {
			XMLReader reader = SAXTools.createReader(false, "xml");
			reader.setContentHandler(this);
			reader.parse(file.toURI().toString());
		} catch (SAXParseException ex) {
			return false;
		} catch (CancelReadSAXException ex) {
			return true;
		}
		return true;
	}

	/**
	 * Collects the element and its attributes into the property map and list,
	 * and marks the start of a payer block.
	 */
	public void startElement(String uri, String localName, String name,
							 Attributes attrs) throws SAXException {
		isElement = true;
		propList.add(new Pare(name, ""));
		if (TAG_DOCUMENT.equalsIgnoreCase(name)) {
			isDocumentTagOpen = true;
			// `startPayer` runs after this element's start entry has been added, so the block
			// begins just past that entry.
			startPayer();
		}
		// While a `Документ` is open, nested `Справка` or `ИнфЧаст` elements do not start blocks
		// of their own.
		if ((TAG_SPRAVKA.equalsIgnoreCase(name) || TAG_INFCHAST.equalsIgnoreCase(name)) && !isDocumentTagOpen) {
			startPayer();
		}
		if (attrs.getValue("ПрПодп") != null) {
			if (attrs.getValue("ПрПодп").equals("2"))
				isUP = true;
		}

		// `КПП` is taken from any element except `СвРеоргЮЛ`, and the last occurrence wins.
		if (!name.equalsIgnoreCase("СвРеоргЮЛ")) {
			if (attrs.getValue("КПП") != null) {
				property.put("КПП", attrs.getValue("КПП"));
			}
		}

		if ("СвПред".equalsIgnoreCase(name)) {
			isUP = true;
		}
		// This block is the only place surname, given name and patronymic attributes enter the
		// map; the loop below keeps them out of it.
		if (isUP && ("ФИО".equalsIgnoreCase(name) ||
				"ФИОПред".equalsIgnoreCase(name))) {

			if (attrs.getValue("Фамилия") != null)
				property.put("Фамилия", attrs.getValue("Фамилия"));
			if (attrs.getValue("Имя") != null)
				property.put("Имя", attrs.getValue("Имя"));
			if (attrs.getValue("Отчество") != null)
				property.put("Отчество", attrs.getValue("Отчество"));
			isFIO = true;
		}

		for (int i = 0; i < attrs.getLength(); i++) {
			String qName = attrs.getQName(i);
			String value = attrs.getValue(i);
			if (qName.equalsIgnoreCase("КНД")) {
				if (isKnd) continue;
				else
					isKnd = true;
			}
			if ((qName.equalsIgnoreCase("ИННЮЛ") || qName.equalsIgnoreCase("ИННФЛ"))) {
				isInn = true;
			}
			if (!name.equalsIgnoreCase("СвРеоргЮЛ") ||
					!(qName.equalsIgnoreCase("ИННЮЛ") ||
							qName.equalsIgnoreCase("ИННФЛ") ||
							qName.equalsIgnoreCase("КПП"))) {
				//пропускаем эти параметры из вложения СвРеоргЮЛ (ИННЮЛ, ИННФЛ, КПП)

				if (!qName.equalsIgnoreCase("Фамилия") &&
						!qName.equalsIgnoreCase("Имя") &&
						!qName.equalsIgnoreCase("Отчество"))
					property.put(qName, value);

				// Attributes are always appended to the list, including name attributes that the
				// map excludes.
				propList.add(new Pare(qName, value));
			}
		}
		// The text buffer is reset at every start tag, so a parent's text before its first child
		// is discarded. Together with `isElement`, this means an element that has children ends
		// with empty text.
		text = new StringBuffer();
	}

	private boolean isDocumentTagOpen = false;

	/**
	 * Stores the element text and marks the end of a payer block.
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		isElement = false;
		// A block is closed before the end entry is appended; `endPayer` adds 1 so that the end
		// entry still falls inside the range.
		if ((TAG_SPRAVKA.equalsIgnoreCase(name) || TAG_INFCHAST.equalsIgnoreCase(name)) && !isDocumentTagOpen) {
			endPayer();
		}
		if (TAG_DOCUMENT.equalsIgnoreCase(name)) {
			isDocumentTagOpen = false;
			endPayer();
		}
		// Name elements are kept out of the map as element text, so the values set from attributes
		// in `startElement` are not overwritten.
		if (!(name.equalsIgnoreCase("Фамилия") ||
				name.equalsIgnoreCase("Имя") ||
				name.equalsIgnoreCase("Отчество")) && !cancelReader)
			property.put(name, text.toString());
		propList.add(new Pare(name, text.toString()));

		text = new StringBuffer("");
	}

	public void characters(char[] buf, int start, int len) throws SAXException {
		if (isElement) {
			text.append(buf, start, len);
		}
	}

	public Map<String, String> getPropertyFile() {
		return property;
	}

	public List<Pare> getPropertyList() {
		return propList;
	}

	public int getCoutPayer() {
		return payers.size();
	}

	public List<TagPair> getPayers() {
		return payers;
	}

	/**
	 * Records the index the next entry will get as the start of a block; the end stays `-1` until
	 * the block closes.
	 */
	private void startPayer() {
		payers.add(new TagPair(propList.size(), -1));
	}

	private void endPayer() {
		// The end is set before the closing entry is appended. For example, if the list size is
		// 10, the closing entry lands at index 10 and the end is 11, so `subList(start, 11)`
		// includes it.
		payers.get(payers.size() - 1).setEnd(propList.size() + 1);
	}

	/**
	 * This is an inner class, so creating an instance needs an enclosing `MNSXMLReader`.
	 */
	public class Pare {
		private String name;
		private String value;

		public Pare(String _name, String _value) {
			setName(_name);
			setValue(_value);
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setName(String val) {
			name = val;
		}

		public void setValue(String val) {
			value = val;
		}
	}

	/**
	 * Holds an inclusive start and an exclusive end index into the entry list; the end is `-1`
	 * while the block is still open.
	 */
	public static class TagPair {
		private int start;
		private int end;

		public TagPair(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}
	}
}
