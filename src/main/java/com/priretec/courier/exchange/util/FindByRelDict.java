/*
 * Looks up a named dictionary table in the registry singleton, picks out the rows whose key field
 * matches a given value, and collects one chosen field's value from each of those rows. The caller
 * sets the lookup through init and then calls search, which reads those public fields. Failures
 * come back as a plain Exception that wraps the cause, with one message for an unknown table and
 * another for anything else.
 */
package com.priretec.courier.exchange.util;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.EUnknownTableName;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.List;

public class FindByRelDict {
	public String dictName;
	
	public String dictKeyField;

	public String keyValue;
	
	public String dictGetField;
	
	public boolean exactSearch;
	
	/**
	 * Only copies the arguments into the fields and checks none of them, so any bad name shows up
	 * later, in search.
	 */
	public void init(String dictName_, String dictKeyField_, 
			String keyValue_, String dictGetField_, boolean exactSearch_) {
		dictName = dictName_;
		dictKeyField = dictKeyField_;
		keyValue = keyValue_;
		dictGetField = dictGetField_;
		exactSearch = exactSearch_;
	}
	
	/**
	 * Returns the dictGetField values of the matched rows in row order, skipping rows whose cell
	 * is null. An empty list means no row matched; ECheckFailed and extraction errors arrive
	 * wrapped in the generic dictionary error.
	 */
	public List<Object> search() throws Exception {
		List<Object> seartchList = new ArrayList<Object>(1);
		
		DictRegistry registry = DictRegistry.getInstance();
	
		List <TableCell> cells = new ArrayList<TableCell>(1);
		Extraction ex = null;
		Table table;
		try {
			table = registry.getTableByName(dictName);
		} catch (EUnknownTableName e) {
			throw new Exception("Неизвестный справочник:" + dictName, e);
		}
				
		try{
			try {
				// Confirms that the key column belongs to the table before the match condition is
				// built from it.
				if (!table.getColumns().contains(table.getColumnByName(dictKeyField))) {
					throw new ECheckFailed("В справочнике ( " + table.getDisplayName() +
							" ) отсутствует поле: " + dictKeyField);	
				}
				TableCell cell = new TableCell(table.getColumnByName(dictKeyField), keyValue);
		        cells.add(cell);
		 		ExtractionFactory ef = new ExtractionFactory();
		        // exactSearch is handed to the condition unchanged, so how the key is matched is
		        // left to the extraction library.
		        ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		        ex = ef.extract(table, ec);
		        ex.reload();
					
				if (ex.getRowCount() > 0) {
					for (int i = 0; i < ex.getRowCount(); i++) {
						TableRecord tr = ex.getRowAt(i);
						
						// This check sits inside the loop, so it runs once per row and never runs
						// when no row matched; a missing get field then still gives an empty list.
						if (!table.getColumns().contains(table.getColumnByName(dictGetField))) {
							throw new ECheckFailed("В справочнике ( " + table.getDisplayName() +
									" ) отсутствует поле: " + dictGetField);	
						}	
						TableCell tc = tr.getCell(dictGetField);
						if (tc != null) {
							seartchList.add(tc.getValue());
						}
						
					}
				}
			} finally {
				// the extraction is not created yet if the key field check or extract() failed
				if (ex != null) {
					ex.close();
				}
			}
		} catch (Exception e) {
			throw new Exception("Ошибка при работе со справочником", e);
		}

		return seartchList;
	}
	
		
}
