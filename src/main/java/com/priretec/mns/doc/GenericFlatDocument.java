/*
 * Holds the raw bytes of a flat document, either passed in or read whole from a file, and turns
 * them into a map of key:value header lines. Parsing decodes the bytes as cp866, keeps the split
 * text in lines and fills fileInfo, which every getter reads. fileInfo is null until a parse
 * method assigns it, so a parse must run before any getter.
 */
package com.priretec.mns.doc;

import com.priretec.util.StreamPump;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Класс простого электронного документа
 * 
 */
public class GenericFlatDocument implements GenericFlatDocIntf {

	protected String filename;
	protected byte[] body;
	protected Map<String, String> fileInfo;
	
	protected String errorMsg;

	/**
	 * One formatter per instance; SimpleDateFormat is not thread-safe, so one document must not
	 * parse dates from several threads at once.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	protected List<String> lines;

	public GenericFlatDocument(String filename, byte[] docbody) {
		this.body = docbody;
		this.filename = filename;
		lines = new ArrayList<String>(1);
		errorMsg = "";
	}
	
	public GenericFlatDocument(String filename) throws IOException {
		this.filename = filename;
		FileInputStream fis = new FileInputStream(filename);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			StreamPump
					.pumpStreams(fis, os);
		} finally {
			fis.close();
		}
		byte[] bytes = os.toByteArray();
		lines = new ArrayList<String>(1);
		fis.close();
		body = bytes;
		errorMsg = "";
	}

	public String getTaxpayerINN() {
		return getFileInfoValue("ИНННП");
	}

	public String getTaxpayerKPP() {
		return getFileInfoValue("КППНП");
	}

	public String getTaxpayerKIO() {
		return getFileInfoValue("КИО");
	}
	
	public String getUPFIO() {
		return getFileInfoValue("ФИОУпПред");	
	}

	public String getTaxpayerOGRN() {
		return getFileInfoValue("ОГРН");
	}

	public String getTaxpayerTaxCode() {
		return getFileInfoValue("КодНОНП");
	}
	
	public String getIdFile() {
		String s = fileInfo.get("ИдФайл");
		if (s == null)
			return "";
		return s;
	}
	
	public String getIdDoc() {
		return getFileInfoValue("ИдДок");
	}
	
	public String getTypeInfo() {
		return getFileInfoValue("ТипИнф");
	}
	
	public String getFormatVersion() {
		return getFileInfoValue("ВерсФорм");
	}
	
	public String getRecipientId() {
		return getFileInfoValue("ИдПол");
	}

	/**
	 * Absent keys read as "", so callers never see null from this or the getters built on it.
	 */
	public String getFileInfoValue(String key) {
		String s = fileInfo.get(key);
		if (s == null)
			return "";
		return s;
	}

	public Map<String, String> getFileInfo() {
		return fileInfo;
	}
	
	
	/**
	 * Splits at the first colon: "A:B:C" stores A -> "B:C" and "A:" stores A -> "". Returns the
	 * key, or the whole line when it has no colon, which lets parseBlock spot three-character
	 * marker lines.
	 */
	protected static String addItem(String line, Map<String, String> map) {
		int colon = line.indexOf(':');
		if (colon < 0)
			return line;
		String key = line.substring(0, colon);
		String value;
		if (colon == line.length() - 1)
			value = "";
		else
			value = line.substring(colon + 1);
		map.put(key, value);
		return key;

	}
	
	/**
	 * Each call starts from a new map and cleared lines, so a reparse keeps no old keys; any
	 * exception, including an unsupported charset, becomes false with errorMsg set.
	 */
	public boolean parseFlatDoc() {
		try {
			fileInfo = new HashMap<String, String>(1);
			lines.clear();
			BufferedReader br = new BufferedReader(new StringReader(new String(
					body, "cp866")));
			try {
				// A StringReader stays ready until closed, so the loop actually ends when readLine
				// returns null.
				while (br.ready()) {
					String s = br.readLine();
					if (s == null)
						break;
					lines.add(s);
				}
			} finally {
				br.close();
			}
			for (String s : lines) {
				// Lines of up to three characters, such as marker lines, are skipped without a
				// warning.
				if (s.length() <= 3)
					continue;
				int k = s.indexOf(':');
				// A line with no colon or with a colon first is logged and skipped, so an empty
				// key never enters the map.
				if (k <= 0) {
					Log.warn("Потенциальная ошибка парсинга файла " + filename + " строка [" + s +"]");
					continue;
				}
				// A repeated key replaces the earlier value.
				addItem(s, fileInfo);
			}
			return true;
		} catch (Exception ex) {
			errorMsg = "Ошибка парсинга документа " + filename + " " + ex.getMessage();
			Log.warn("Внутренняя ошибка парсинга документа " + filename + " " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns null, after logging, when the field is missing or not in dd.MM.yyyy form; a missing
	 * field reads as "" and fails to parse.
	 */
	protected Date getDateField(String fld) {
		String ds = getFileInfoValue(fld);
		try {
			return sdf.parse(ds);
		} catch (Exception e) {
			Log.info("Ошибка парсинга даты " + ds);
			return null;
		}
	}

	protected static String getStringSafe(Map<String, String> map, String key) {
		String o = map.get(key);
		if (o == null)
			return "";
		return o;
	}

}
