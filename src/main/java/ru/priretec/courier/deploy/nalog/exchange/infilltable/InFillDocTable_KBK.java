/*
 * Reads the input file as Cp866 text and fills the table with KBK code and name pairs. `readfile`
 * splits the file into blocks, each started by a "###" line, and records for each block the text
 * after the "КБК:" and "НаимНалог:" markers. `execute` then writes one row for each block whose
 * code or name is not blank, and throws if the table has no rows.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.model.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class InFillDocTable_KBK extends InFillDocTable {
	public static final String CODE = "КБК:";
	public static final String NAME = "НаимНалог:";
	/**
	 * Parallel lists: index i holds block i's code and name.
	 */
	public List<String> kbk_code = new ArrayList<String>(1);
	public List<String> kbk_name = new ArrayList<String>(1);
	
	@Override
	public void execute() throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(mns_parser.getFileName())), "Cp866"));
		try {
			readfile(br);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка извлечения КБК из файла", e, true);
		} finally {
			br.close();
		}
		
		int j = 0;
		String code;
		String name;
		for (int i = 0; i < kbk_code.size(); i++) {
			code = kbk_code.get(i);
			name = kbk_name.get(i);
			if (code.trim().length() != 0 || name.trim().length() != 0 ) {
				// j counts only written rows, so skipped blank blocks leave no gaps.
				docTable.addRowsTo(j);
				docTable.setValue(code, j, tableMap.get(CODE));
				docTable.setValue(name, j, tableMap.get(NAME));
				j++;
			}
		}

		if (docTable.getRowCount() <= 0) {
			throw new Exception("В импортируемом запросе нет КБК!");
		}			
	}

	
	public void readfile(BufferedReader br) throws IOException {
		String str;
		// Starts at -1 so the first "###" opens block 0; a marker line before any "###" makes
		// set(-1) throw.
		int i = -1;
		while((str = br.readLine()) != null) {
			str = str.trim();
			if (str.equals("###")) {
				i++;
				kbk_code.add("");
				kbk_name.add("");
			}					
			if (str.lastIndexOf(CODE) != -1) {
				// The text after the last marker on the line is kept untrimmed, e.g. "КБК: 123"
				// stores " 123"; a later marker line in the same block overwrites it.
				kbk_code.set(i, str.substring(str.lastIndexOf(CODE)+CODE.length()));
			}
			if (str.lastIndexOf(NAME) != -1) {
				kbk_name.set(i, str.substring(str.lastIndexOf(NAME)+NAME.length()));
			}		
		}
	}
}
