/*
 * Copies columns of one dictionary row into document fields, but only for documents whose owning
 * organization gets false from MNSUtils.getISUP. init reads the dictionary name, search mode,
 * dict/doc field pairs and key pairs from the XML node. fillDoc builds a key condition from the
 * key pairs, extracts matching rows and writes the first row's columns into the paired fields. The
 * fieldName argument is not used.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.courier.util.MNSUtils;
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

public class FillOrgAttribRelSkipOnIsUp extends AbstractFillProc {

	private String dataName = ""; // имя справочника
	
	private String[] keyDictFields; 
	/**
	 *  Отвечающие keyDictFields поля из документа
	 */
	private String[] keyDocFields;
	/**
	 * dictFields and docFields are read from the same fields elements, so index j pairs a
	 * dictionary column with the document field it fills.
	 */
	private String[] dictFields; // поля в справочнике
	private String[] docFields; // поля в документе
	private boolean exactSearch; // точный поиск


    public FillOrgAttribRelSkipOnIsUp() {
        super("Заполнение полей при создании документа");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        dataName = xnode.getAttribute("qref");
        exactSearch = xnode.getAttribute("exactSearch").equals("true");
        
        NodeList xlist = xnode.getElementsByTagName("fields");
        int n = xlist.getLength();
        dictFields = new String[n];
        docFields = new String[n];
        for (int i=0; i<n; i++ ) {
            Element xfield = (Element)xlist.item(i);
            dictFields[i] = xfield.getAttribute("dict");
            docFields[i] = xfield.getAttribute("doc");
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
    	
    	// When getISUP returns true nothing is read or written; this is the reverse of the
    	// condition in FillRelDictOnIsUp.
    	if (!MNSUtils.getISUP(dc.getOwnedDoc().getOrgOwned().getSystemName())){
    	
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
	            
	            // Key values are the literal text attributes; SYSTEMNAME in any case becomes the
	            // current session organization's system name, taken from the session rather than
	            // from the document owner checked above.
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
	                // Unlike the concatenating variant, any positive row count is accepted and
	                // only row 0 is used; with no rows the document fields keep their values.
	                if ( ex.getRowCount() > 0 ) {
	                    for (int j=0; j<dictFields.length; j++){
	                        dc.getField(docFields[j]).setValue((String) ex.getRowAt(0).getCell(dictFields[j]).getValue());
	                    }
	                }
	            }
	            finally {
	                // Closed in finally, so the extraction is released even when a field
	                // assignment fails.
	                ex.close();
	            }
	        } catch (Exception e) {
	            // Any exception here, including one from setting a field, is rethrown as
	            // ECheckFailed with the original as cause.
	            throw (ECheckFailed)
	                    new ECheckFailed(e.getMessage()).initCause(e);
	        }
	    }
    }

}
