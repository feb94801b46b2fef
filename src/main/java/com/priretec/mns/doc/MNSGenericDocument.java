package com.priretec.mns.doc;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Общий класс для разбора документов, состоящих из блоков с разделителями
 * 
 */
public class MNSGenericDocument extends GenericFlatDocument {
	public MNSGenericDocument(String filename, byte[] docbody) {
		super(filename, docbody);
	}

	public MNSGenericDocument(String filename) throws IOException {
		super(filename);
	}

	/**
	 * Reads from the given map, such as a payer block, rather than the file header. Gives "" when
	 * the key is absent.
	 */
	public static String getIdDoc(Map<String, String> payer) {
		String s = payer.get("ИдДок");
		if (s == null)
			return "";
		return s;
	}

	public String getDocsTotal() {
		return getFileInfoValue("КолДок");
	}

	/**
	 * Same as the inherited getDateField, but reads the given map instead of fileInfo.
	 */
	protected Date getDateField(Map<String, String> map, String fld) {
		String ds = getStringSafe(map, fld);
		try {
			return sdf.parse(ds);
		} catch (Exception e) {
			Log.info("Ошибка парсинга даты " + ds);
			return null;
		}
	}

	/**
	 * Reads key:value lines into the map until a "###", "@@@" or "===" marker;
	 * returns the marker's index, or -1 if none is found
	 */
	protected int parseBlock(List<String> lines, int startFrom,
			Map<String, String> map) {
		int k = startFrom;
		int size = lines.size();
		while (k < size) {
			String line = lines.get(k);
			String key = addItem(line, map);
			// A marker line has no colon, so addItem returns the whole line as key and stores
			// nothing. A line such as "###:x" also counts as a marker, after its value is stored.
			if (key.length() != 3)
				k++;
			else {
				if (key.equals("###") || key.equals("@@@") || key.equals("==="))
					return k;
				k++;

			}
		}
		return -1;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
