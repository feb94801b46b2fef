/*
 * Reads, writes and deletes rows of a lookup table that is found by name in a registry. The
 * parameters map column names to values, and those values form the search condition for every
 * operation. getValue returns one column of the first matching row. setValues works inside its own
 * connection and transaction: it updates the first match, inserts a row filled from the parameters
 * plus the given values, or only echoes the merged values back. getCounterValue chains getValue
 * and setValue to keep a running number. The table is looked up on first use and cached until
 * setDictionary changes the name.
 */
package com.priretec.util;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ru.priretec.clf.Log;

public class Dictionary {

	/**
	 * Modes for setValues: 0 updates the first match or inserts when nothing matches, 1 always
	 * inserts, and 2 updates only when a row matches and otherwise writes nothing.
	 */
	public static final int MODIFY_INSERT_OR_UPDATE = 0;
	public static final int MODIFY_INSERT = 1;
	public static final int MODIFY_UPDATE = 2;
	
	private Log logger = Log.getLogger(this.getClass().getName());
	
	/**
	 * Наименование справочника
	 */
	private String dictionary;
	/**
	 * Each entry becomes a cell of the search condition and also pre-fills inserted records; a key
	 * that is not a column of the table makes createCell throw.
	 */
	private Map<String, ?> parameters = new HashMap<String, Object>();
	private String field; // Наименование поля значения, которое будем брать при использовании справочника
	private Table table;
	private boolean exactSearch = false;
	
	public String getDictionary() {
		return dictionary;
	}
	
	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
		// Dropping the cached table makes getTable look up the new name on its next call.
		this.table = null;
	}
	
	public Map<String, ?> getParameters() {
		return parameters;
	}
	
	public void setParameters(Map<String, ?> parameters) {
		this.parameters = parameters;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * Throws when the registry has no table under the current name, so every data method fails the
	 * same way for a bad name.
	 */
	public Table getTable() throws Exception {
		if(table == null){
			table = DictRegistry.getInstance().getTableByName(dictionary);
			if(table == null) {
				throw new Exception("Неправильное название справочника " + dictionary);
			}
		}
		return table;
	}

	public boolean isExactSearch() {
		return exactSearch;
	}

	public void setExactSearch(boolean exactSearch) {
		this.exactSearch = exactSearch;
	}
	
	/**
	 * Each matching row becomes a map keyed by system column name, and the extraction is closed
	 * even when reading fails.
	 */
	public List<Map<String, String>> getValues() throws Exception {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Extraction extraction = createExtraction();
		try{
			extraction.reload();
			int count = extraction.getRowCount();
			for(int i = 0; i < count; i++){
				TableRecord record = extraction.getRowAt(i);
				Map<String, String> mapValues = createMapValues(record);
				result.add(mapValues);
			}
		} finally {
			extraction.close();
		}
		return result;
	}

	private Map<String, String> createMapValues(TableRecord record) {
		Map<String, String> mapValues = new HashMap<String, String>();
		int size = record.getCellCount();
		for(int j = 0; j < size; j++){
			TableCell cell = record.getCellAt(j);
			String name = cell.getColumn().getSystemColumnName(); 
			String value = cell.getValueAsString();
			mapValues.put(name, value);
		}
		return mapValues;
	}

	private void fillTableRecord(TableRecord record, Map<String, ?> mapValue) throws Exception {
		for(Entry<String, ?> entry : mapValue.entrySet()){
			TableCell cell = createCell(entry);
			record.updateCell(cell);
		}
	}
	
	public String getValue() throws Exception{
		Extraction extraction = createExtraction();
		try{
			extraction.reload();
			// With no match this returns an empty string rather than null.
			if(extraction.getRowCount() == 0) return "";
			TableRecord record = extraction.getRowAt(0);
			// Only the first row is read, even when the condition matches several rows.
			TableCell cell = record.getCell(field);
			String value = cell.getValueAsString();
			return value;
		} finally {
			extraction.close();
		}
	}
	
	public void setValue(String value) throws Exception{
		Map<String, String> mapValues = new HashMap<String, String>();
		// field must name a column of the table, otherwise createCell throws before anything is
		// written.
		mapValues.put(field, value);
		setValues(mapValues, MODIFY_INSERT_OR_UPDATE);
	}
	
	public Map<String, String> setValues(Map<String, ?> mapValues, int modify) throws Exception{
		Map<String, String> result;
		DBMS db = getTable().openConnection();
		try{
			db.openTransaction();
			try{
				Extraction extraction = createExtraction();
				SQLDataMutator mutator = new SQLDataMutator(getTable(), db , getTable().getColumns(), getTable().getColumns());
				try{
					extraction.reload();
					int size = extraction.getRowCount(); 
					// For example, with modify 2 and no matching rows, both flags are false; with
					// modify 1 and three matches, update is false and insert is true, so a new row
					// is added anyway.
					boolean update = size > 0 && (modify == MODIFY_UPDATE || modify == MODIFY_INSERT_OR_UPDATE);
					boolean insert = (modify == MODIFY_INSERT) || (size == 0 && modify == MODIFY_INSERT_OR_UPDATE);
					if(update){
						TableRecord record = extraction.getRowAt(0);
						fillTableRecord(record, mapValues);
						mutator.updateRowAt(0, record);
						result = createMapValues(record);
					} else if(insert){
						TableRecord record = createTableRecord();
						fillTableRecord(record, mapValues);
						boolean history = getTable().isHistory();
						try{
							// The history flag is forced on for the insert and restored in the
							// finally block, even if addRow throws.
							getTable().setHistory(true);
							mutator.addRow(record);
						} finally {
							getTable().setHistory(history);
						}
						result = createMapValues(record);
					} else {
						// Nothing is written here. The result is the parameters overlaid by
						// mapValues, where a later key wins, and values are turned into strings
						// with nulls kept.
						result = new HashMap<String, String>();
						for(Entry<String, ?> entry : getParameters().entrySet()){
							result.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
						}
						for(Entry<String, ?> entry : mapValues.entrySet()){
							result.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
						}
						
					}
					// Commit is reached only without an exception; closeTransaction in the finally
					// block runs either way.
					db.commitTransaction();
				} finally {
					mutator.close();
					extraction.close();
				} 
			}
			finally{
				db.closeTransaction();
			}
		}
		finally{
			getTable().closeConnection(db);
		}
		return result;
	}
	
	public void removeRows() throws Exception{
		DBMS db = getTable().openConnection();
		try{
			db.openTransaction();
			try{
				SQLDataMutator mutator = new SQLDataMutator(getTable(), db, getTable().getColumns(), getTable().getColumns());
				try{
					ExtractCondition condition = createCondition();
					// Deletes every row that matches the parameter condition, using the same
					// exact-search flag as the reads.
					mutator.deleteRecord(condition);
					db.commitTransaction();
				}
				finally{
					mutator.close();
				}
			}
			finally{
				db.closeTransaction();
			}
		}
		finally{
			getTable().closeConnection(db);
		}
	}
	
	/**
	 * For example, a stored "41" becomes "42", and an empty or non-numeric value becomes "1". The
	 * read and the write run in separate transactions.
	 */
	public String getCounterValue() throws Exception{
		String rc = "1";
		String value = getValue();
		int count;
		try{
			count = Integer.parseInt(value) + 1;
		} catch (Exception e){
			count = 1;
		}
		rc = "" + count;
		setValue(rc);
		return rc;
	}

	private Extraction createExtraction() throws Exception{
		ExtractCondition condition = createCondition();
		return ExtractionFactory.getInstance().extract(getTable(), condition);
	}
	
	private ExtractCondition createCondition() throws Exception {
		return new ExtractCondition(getCells(), isExactSearch());
	}

	private TableRecord createTableRecord() throws Exception {
		// The new record starts from the insert columns with the parameter cells filled in, so the
		// inserted row also matches the condition used to look it up.
		TableRecord record = new TableRecord(getTable().getInsertColumns());
		fillTableRecord(record, getParameters());
		return record;
	}

	private List<TableCell> getCells() throws Exception {
		List<TableCell> cells = new ArrayList<TableCell>();
		for(Entry<String, ?> entry : getParameters().entrySet()){
			TableCell cell = createCell(entry);
			cells.add(cell);
		}
		return cells;
	}
	
	private TableCell createCell(Entry<String, ?> entry) throws Exception {
		String name = entry.getKey();
		Object val = entry.getValue();
		return createCell(name, val);
	}

	private TableCell createCell(String name, Object val) throws Exception {
		TableColumn column = getTable().getColumnByName(name);
		if(column == null){
			throw new Exception("Неправильная колонка " + name + " в справочнике " + getTable());
		}
		if(logger.isDebugEnabled()){
			logger.finest("create Cell(" + column.getColumnName() + ") " + val);
		}
		TableCell cell = new TableCell(column, val);
		return cell;
	}

}
