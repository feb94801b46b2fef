/*
 * Fills one document field, when a document is created, by joining values from a single dictionary
 * row. init reads the target field, dictionary name, delimiter, search mode, result columns and
 * key pairs from the XML node. fillDoc then builds a key condition, extracts rows and joins the
 * listed columns only when exactly one row matches, so init must run before fillDoc.
 */
package com.priretec.courier.stdproc.fill;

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
import com.priretec.dictionary.model.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполнение поля при создании документа полями из справочника через разделитель
 */
public class FillOrgAttribRelConcat extends AbstractFillProc {

  /**
   * Name of the document field written at the end of fillDoc; the loop variable of the same name
   * inside fillDoc does not change it.
   */
  public String docField; // заполняемое поле
  public String dataName = ""; // имя справочника
  public String delimeter; // разделитель при конкатенации
  public boolean exactSearch; // точный поиск
  /**
   *  Поля из справочника для формирования результирующего значения docField
   */
  public String[] dictFields;
  /**
   *  Поля из справочника для формирования запроса
   */
  public String[] keyDictFields;
  /**
   *  Отвечающие keyDictFields поля из документа
   */
  public String[] keyDocFields;


	public FillOrgAttribRelConcat() {
		super("Заполнение поля при создании документа полями из справочника через разделитель");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		docField = xnode.getAttribute("field");
		dataName = xnode.getAttribute("qref");
		delimeter = xnode.getAttribute("delimeter");
		exactSearch = xnode.getAttribute("exactSearch").equals("true");
		
		// getElementsByTagName matches all descendants, so nested fields elements are picked up
		// too, in document order.
		NodeList xlist = xnode.getElementsByTagName("fields");
		int n = xlist.getLength();
		dictFields = new String[n];
		for (int i=0; i<n; i++ ) {
			Element xfield = (Element)xlist.item(i);
			dictFields[i] = xfield.getAttribute("dict");
		}
		
		xlist = xnode.getElementsByTagName("keyfields");
		n = xlist.getLength();
		keyDictFields = new String[n];
		keyDocFields = new String[n];
		for (int i=0; i<n; i++ ) {
			Element xfield = (Element)xlist.item(i);
			keyDictFields[i] = xfield.getAttribute("dict");
			keyDocFields[i] = xfield.getAttribute("text");
		}
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {

		
		StringBuffer value = new StringBuffer();
		
		// Ищем запись в справочнике, поля которой требуется заполнить в
		// результирующем поле
		List<TableCell> cells = new ArrayList<TableCell>(1);
		DictRegistry dr = DictRegistry.getInstance();
		Table dictName = dr.getTableByName(dataName);
		ExtractionFactory ef = new ExtractionFactory();
		ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		
		if ( dictName == null ){
			throw new ECheckFailed("Неизвестный справочник:"+dataName);
		}
		
		// Добавление в условие отбора полей
		for (int i=0; i < keyDictFields.length; i++ ) {
			String docField = "";
			TableCell cell;
			TableColumn column = dictName.getColumnByName(keyDictFields[i]);
			if ( !keyDocFields[i].equals("") ){
				docField = keyDocFields[i];
			}
			
			// The text attribute is used as the literal key value and is not looked up in the
			// document; SYSTEMNAME, in any letter case, is replaced by the system name of the
			// session's current organization.
			if ( !docField.toUpperCase().equals("SYSTEMNAME") ){
				cell = new TableCell(column, docField);
			}
			else{
				cell = new TableCell(column, Session.getSession().getCurrentOrg().getSystemName());
			}				
			cells.add(cell);
		}
		
		try {
			Extraction ex = ef.extract(dictName, ec);
			try {
				ex.reload();
				// Any row count other than one, including zero, leaves value empty, so the field
				// is set to an empty string.
				if ( ex.getRowCount() == 1 ) {
					for (String dictField : dictFields) {
						// The delimiter is added only after a non-empty prefix, so values "" and
						// "X" give "X", while "A" and "X" with ";" give "A;X".
						if ( value.length() != 0 ){
							value.append(delimeter);
						}
						value.append((String) ex.getRowAt(0).getCell(dictField).getValue());
					}
				}
			}
			finally {
				ex.close();
			}
		} catch (Exception e) {
			throw (ECheckFailed)
					new ECheckFailed(e.getMessage()).initCause(e);
		}
		
		dc.getField(docField).setValue(value.toString());
	}
	
	/**
	 * Throws ECheckFailed unless the column found by this name is among the table's columns.
	 */
	public void checkDictField( Table _dictName, String _fields ) throws ECheckFailed{
		
	    if( !_dictName.getColumns().contains( _dictName.getColumnByName( _fields ) ) ){
	        throw new ECheckFailed("В справочнике ("+_dictName.getTableName()+") отсутствует поле: "+_fields);
	    }
	}

}
