/*
 * Fills a document table with one row per form read from a parsed tax XML file. `init` must run
 * first: it stores the target table, the parser and the document. It also builds a column map from
 * the "mnsdoc" and "doc" attributes of the configuration elements. `execute` then gathers a field
 * map for each payer (several per payer for NO_EDUPR) and turns each map into a row. Along the way
 * it rewrites the correction number, the reporting period and empty names.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.ReadablePeriod;
import com.priretec.courier.model.CommonUtils;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.CaptionFromKND;
import com.priretec.mns.doc.MNSXMLPayer;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class InFillDocTableXML implements InFillDocTableProcedureXML {

    public IDocTable docTable;
	public String tableName;	
	public String doctype;
	public MNSXMLParser mns_parser;
	public Map<String, String> tableMap;
    public Doc _doc;
	
	@Override
	public void init(Doc doc, String docType, MNSXMLParser mnsParser, NodeList elements,
			String tableName, IProgressIndicator progressIndicator) {
		// Keys are source field names and values are target column names; if two elements share a
		// "mnsdoc" value, the last one's column wins.
		this.tableMap = new HashMap<String, String>(1);
		this.docTable = doc.getContent().getTable(tableName);
		this.mns_parser = mnsParser;
		this.doctype = docType;
        this._doc = doc;
		for (int i = 0; i < elements.getLength(); i++) {		
			final Element node = (Element) elements.item(i);
			this.tableMap.put(node.getAttribute("mnsdoc"), node.getAttribute("doc"));
		}
	}

	
    @Override
    public void execute() throws Exception {
    
    	List<Map<String, String> > formsList = new ArrayList<Map<String, String> >(1); 
	// 	Проходим по всем плательщикам и заполняем мапу формссылист   
    
    	 int count_payers =  this.mns_parser.getDocPayersSize();
    	for ( int payer_id = 0; payer_id < count_payers; payer_id++ ) {
    	final MNSXMLPayer mnsxmlpayer = this.mns_parser.getPayers().get(payer_id);
    	mnsxmlpayer.setKNO2(this.mns_parser.getKNO2());
        // When the document has a "kno" field, its value replaces the payer's KNO for every payer.
        if (this._doc.getContent().getFields().have("kno"))
        {
            String tmp = this._doc.getContent().getFields().getField("kno").getValue();
            mnsxmlpayer.setKNO(tmp);
        }


		// NO_NALOG forms always get version "5.01"; other types take the ВерсФорм parameter from
		// the parser.
		if (this.doctype.equals("NO_NALOG")) 
		  {
			mnsxmlpayer.setVersion("5.01");
			} 
		else 
			{
			mnsxmlpayer.setVersion(mns_parser.getParam("ВерсФорм"));
			}
		if (this.doctype.equals("NO_EDUPR")) 
			{
			// Each NO_EDUPR period gets its own form map, selected with setEDUPR (1-based) before
			// getFormInfo, so a payer with 3 periods adds 3 maps.
			int EDUPRdocs = mns_parser.getEDUPRPeriodCount(count_payers); 
		    for (int docs = 1; docs <= EDUPRdocs; docs++)
		    	{
		    	mnsxmlpayer.setDocType(this.doctype);
		    	mnsxmlpayer.setEDUPR(docs);
		    	Map<String, String> payersform = mnsxmlpayer.getFormInfo(new MNSTaxDeclaration(), mns_parser.getPayer(payer_id));
		    	formsList.add(payersform) ;
		    	}
		    }
		else 
			{
			mnsxmlpayer.setDocType(this.doctype);
	    	Map<String, String> payersform = mnsxmlpayer.getFormInfo(new MNSTaxDeclaration(), mns_parser.getPayer(payer_id));
	    	formsList.add(payersform) ;
			}
    	} // for all payers
		// Row index equals the position in formsList, so rows follow payer order, then period
		// order.
		int formCount = formsList.size();
		for (int i = 0; i < formCount; i++) {
			Map<String, String> fieldMap = formsList.get(i);
			Map<String, Object> mapFields = new HashMap<String, Object>(1);
			Object value;
			for (String mnsField : tableMap.keySet()) {
				String doctableField = tableMap.get(mnsField);
				value = fieldMap.get(mnsField);
				// The "kno2" source field is read from TDL_PROG_NAME instead of a "kno2" key.
				if (mnsField.equals("kno2")) {value = fieldMap.get("TDL_PROG_NAME");}
				value = value == null ? "" : value;
			
				if (doctableField.equals("TDL_DECL_TYPE")) {
					int declVar = 0;
					try {
						declVar = Integer.parseInt(fieldMap.get("TDL_DECL_VAR")); 
					} catch (NumberFormatException nfe) {
						CommonUtils.logMessage(new StringBuffer("Ошибка разбора номера корректировки для таблицы Table_MNSDocs. ")
						.append("Номер корректировки в документе: ").append(fieldMap.get("TDL_DECL_VAR")).toString(), nfe, false);
					}
					// A TDL_DECL_VAR of 0, or one that fails to parse (logged), gives "первичный"
					// and an empty TDL_KORRECT; otherwise "2" gives "корректирующий" and
					// TDL_KORRECT 1.
					if (declVar == 0 ) { 
						value = ("первичный");
			            mapFields.put("TDL_KORRECT", ""); }
				    else 
				    	{ value = ("корректирующий");
			            mapFields.put("TDL_KORRECT", declVar-1); }
					mapFields.put(doctableField, value);
				} else if (doctableField.equals("TDL_OTCH_PERIOD")) {
					value = ReadablePeriod.getReadablePeriod(fieldMap);
			        mapFields.put(doctableField, value);
					
			        // ReadablePeriod is called again, first with only startPer and then with only
			        // endPer present as a marker key. The results fill Start_Rep_Period and
			        // End_Rep_Period, and each marker is removed before the next call.
			        fieldMap.put("startPer", "");
			        value = ReadablePeriod.getReadablePeriod(fieldMap);
			        mapFields.put("Start_Rep_Period", value);
			        fieldMap.remove("startPer");
			        fieldMap.put("endPer", "");
			        value = ReadablePeriod.getReadablePeriod(fieldMap);
			        mapFields.put("End_Rep_Period", value);
			        fieldMap.remove("endPer");
			    }
				else {
					if (doctableField.equals("kno2") && value.equals("")) {
					// An empty kno2 falls back to the third "_"-separated token of the input file
					// name, e.g. "A_B_C_D.xml" gives "C"; fewer tokens make nextToken throw.
					final StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(), "_");
			            token.nextToken();
			            token.nextToken();
			            value = token.nextToken();
							}
					if (doctableField.equals("TDL_DECL_NAME") && value.equals("")) {
						// An empty form name is looked up from the KND code.
						value = getFormNameByKND(fieldMap.get("TDL_DECL_CODE"));
					}
				
					mapFields.put(doctableField, value);
				}
			}
	    	this.docTable.addRowsTo(i);
			for (String aField : mapFields.keySet()) {
				value = mapFields.get(aField);
				// Null values are written as empty strings.
				value = value == null ? "" : value;
				this.docTable.setValue(value, i, aField);
			}
		}
	}

	
	/**
	 * Drops one leading "0" from the KND before the caption lookup; any lookup exception is logged
	 * and "" is returned.
	 */
	public String getFormNameByKND(String knd) {
		String result = "";
		String tmpKnd;
		if (knd.startsWith("0")) {tmpKnd = knd.substring(1);} else {tmpKnd = knd;}
		try {
			result = CaptionFromKND.getCaptionFromKND(tmpKnd);
		} catch (Exception ex) {
			Log.error("Ошибка при поиске КНД при заполнении таблицы Table_MnsDocs.", ex);
		}
		return result;
	}
}
