/*
 * Parses a file header followed by one or more payer sections, each made of two header blocks and
 * any number of form headers. parseHeaders reads blocks with parseBlock and finds form headers and
 * section boundaries with findNextFormHeader, filling fileInfo and the payers list.
 */
package com.priretec.mns.doc;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Класс документа, содержащего заголовок файла и блоки плательщиков
 * с заголовками форм отчетности.
 */

public class MNSDocument extends MNSGenericDocument {

	/**
	 * Null until parseHeaders runs; a failed parse keeps the payers read so far.
	 */
	private List<MNSPayer> payers;

	public MNSDocument(String filename, byte[] docbody) {
		super(filename, docbody);
	}

	public List<MNSPayer> getPayers() {
		return payers;
	}

	/**
	 * Returns the index of the next line starting with the form-header prefix, -1 when an @@@ is
	 * followed by === or the list ends, and -k for an @@@ at index k that opens another section,
	 * e.g. -15 for @@@ at 15.
	 */
	private static int findNextFormHeader(List lines, int startFrom) {
		int size = lines.size();
		for (int k = startFrom + 1; k < size; k++) {
			String line = (String) lines.get(k);
			if (line.startsWith("ПризФОтч")) {
				return k;
			}
			if ((line.length() == 3) && line.equals("@@@")) {
				try {
					if ((lines.get(k + 1)).equals("===")) {
						return -1; // конец файла, документов больше нет
					}
				} catch (Exception e) {
					// An @@@ on the last line makes get(k + 1) throw; this is logged and still
					// returns -k.
					Log.warn("Неожиданный конец документа!");

				}
				return -k;
			}
		}
		return -1;
	}

	public boolean parseHeaders() {
		try {
			payers = new ArrayList<MNSPayer>(1);
			fileInfo = new HashMap<String, String>(1);
			List<String> lines = new ArrayList<String>(1);
			BufferedReader br = new BufferedReader(new StringReader(new String(
					body, "cp866")));
			try {
				while (br.ready()) {
					String s = br.readLine();
					if (s == null)
						break;
					lines.add(s);
				}
			} finally {
				br.close();
			}
			int k = 0;
			// Example layout: header at 0-3 and @@@ at 4, payer blocks ending with ### at 8 and
			// 11, a form header at 12-13 ending with ### at 14, then @@@ at 15 and === at 16; this
			// yields one payer with one form header.
			k = parseBlock(lines, k, fileInfo);
			if (k < 0) {
				errorMsg = "Ошибка парсинга заголовка файла " + filename;
				Log.warn(errorMsg);
				return false;
			}
			// parseBlock may also stop on ### or ===, so this check requires the header to end
			// exactly at @@@.
			String line = lines.get(k);
			if (!line.equals("@@@")) {
				errorMsg = "Не найден разделитель @@@ после заголовка файла "
						+ filename;
				Log.warn(errorMsg);
				return false;
			}
			boolean moreDocs = true;
			while (moreDocs && (!lines.get(k).equals("==="))) {
				MNSPayer payer = new MNSPayer();
				payers.add(payer);
				List<Map<String, String>> formHeaders = payer.getFormHeaders();
				k = parseBlock(lines, k + 1, payer);
				if (k < 0) {
					// Ошибка в строке
					errorMsg = "Ошибка парсинга заголовка документа (блок 1) "
							+ filename;
					Log.warn(errorMsg);
					return false;
				}
				// Both blocks write into the same payer map, so a key repeated in block 2
				// overwrites its block 1 value.
				k = parseBlock(lines, k + 1, payer);
				if (k < 0) {
					// Ошибка в строке
					errorMsg = "Ошибка парсинга заголовка документа (блок 2) "
							+ filename;
					Log.warn(errorMsg);
					return false;
				}
				/* Теперь данные плательщика */
				payer.setMainParams();
				/* Ищем следующую форму отчетности в данном документе */
				k = findNextFormHeader(lines, k);
				while (k > 0) {
					Map<String, String> header = new HashMap<String, String>(1);
					k = parseBlock(lines, k, header);
					if (k < 0) {
						// Ошибка в строке
						errorMsg = "Ошибка парсинга заголовка формы отчетности "
								+ filename;
						Log.warn(errorMsg);
						return false;
					}
					formHeaders.add(header);
					k = findNextFormHeader(lines, k);
				}
				// Only values below -1 carry a next-section index; after negating, k points at
				// that @@@ and the next pass parses from k + 1.
				moreDocs = k < -1;
				if (moreDocs)
					k = -k; // Попробуем сразу найти следующий док-т
			}
		} catch (Exception ex) {
			errorMsg = "Ошибка парсинга документа " + filename + " "
					+ ex.getMessage();
			Log.error(errorMsg, ex);

			return false;
		}
		return true;
	}
}
