/*
 * Fills a document table with one row per tax form found in a parsed MNS document. init keeps the
 * document, parser and target table, and maps each node's mnsdoc attribute to its doc attribute;
 * it must run before execute. execute first walks every payer and form, collecting one field map
 * per form with kno2 filled in. It then writes one row per map, translating mapped fields and
 * deriving the declaration type, correction number, period bounds and kno2.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.util.ReadablePeriod;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFillDocTable implements InFillDocTableProcedure
{
	
	public IDocTable docTable;

	public String tableName;

	public MNSParser mns_parser;
	
/**
 * Keys are MNS field names and values are table column names; a repeated mnsdoc attribute keeps
 * the last node's column.
 */
public Map<String,String> tableMap;
	
/**
 * Holds the kno2 of the most recently collected form, so the second pass sees the value left by
 * the last form of the last payer.
 */
private String kno2 = null;

/**
 * Static, so each init call replaces the document seen by every instance.
 */
public static Doc _doc;

	public InFillDocTable()
	{
	}

	public void init(Doc doc, MNSParser mnsParser,NodeList nodeList,String tableName, IProgressIndicator progressIndicator)
	{
		tableMap = new HashMap<String,String>(1);
		
		docTable = doc.getContent().getTable(tableName);
		
		mns_parser = mnsParser;
		
		_doc = doc;
		
		for(int i=0;i<nodeList.getLength();i++)
		{
			Element node = (Element)nodeList.item(i);
			
			tableMap.put(node.getAttribute("mnsdoc"),node.getAttribute("doc"));
		}
		
	}


	public void execute() throws Exception
	{
		List<Map<String, String>> formsList = new ArrayList<Map<String, String>>(1);
		
		int count_payers = mns_parser.getDocPayersSize();
		
		for (int payer_id = 0; payer_id < count_payers; payer_id++)
        {
			MNSPayer current_payer = (mns_parser.getMNSDocument().getPayers()).get(payer_id);

			String formatVersion = mns_parser.getMNSDocument().getFormatVersion();
			
			String typeInfo = mns_parser.getMNSDocument().getTypeInfo();
			
			// When the document has a kno field, it replaces the payer's KNO before that payer's
			// forms are read.
			if (_doc.getContent().getFields().have("kno"))
			{
				String kno = _doc.getContent().getFields().getField("kno").getValue();
				current_payer.setKNO(kno);		
			}
			
			MNSPayer.setVers(formatVersion);
			
			MNSPayer.setKND(typeInfo);
			
			int form_count = current_payer.getFormHeaders().size();
			
			for (int form_id = 0; form_id < form_count; form_id++)
		    {		    	
		    	Map<String,String> payersform = current_payer.getFormInfo(new MNSTaxDeclaration(), form_id + 1);		    		    		
		    	
		    	kno2 = current_payer.getKNO2();
		    	
		    	// A null or empty payer kno2 falls back to the document's recipient id, so every
		    	// collected map gets a kno2 key.
		    	if(kno2 == null || kno2.equals(""))
		    	{
		    		kno2 = mns_parser.getMNSDocument().getRecipientId();		    		
		    		
		    		payersform.put("kno2", kno2);
		    		
		    	}else		    	
		    		payersform.put("kno2", kno2);
		    	
		    	formsList.add(payersform);		        
		    	
		    }
			
        		        
        }
		
		int formsCount = formsList.size();
		
		for(int i=0;i<formsCount;i++)
		{			
			Map<String, String> fieldMap = formsList.get(i);
			
			Map<String, Object> mapFields = new HashMap<String, Object>();
			
			for (String mnsField : tableMap.keySet())
			{
				
				String doctableField = tableMap.get(mnsField);
				
				Object value = fieldMap.get(mnsField);
				
				value = value == null? "" : value;
				
				// The kno column always takes the document's kno field, whatever the form holds.
				if(doctableField.equals("kno"))
				{
					DocField knoField = _doc.getContent().getFields().getField("kno");
					value = knoField.getValue();
				}
				
				if(doctableField.equals("TDL_DECL_TYPE"))
				{
					// A missing or non-numeric TDL_DECL_VAR throws NumberFormatException out of
					// execute. A value of 1 gives первичный with an empty TDL_KORRECT; any other
					// value gives корректирующий with TDL_KORRECT set to the value minus 1, so 3
					// gives 2.
					Integer declVar = Integer.parseInt(fieldMap.get("TDL_DECL_VAR"));
					
					if(declVar.intValue() == 1)
					{
						value = "первичный";
						mapFields.put("TDL_KORRECT","");
					}
					else
					{
						value = "корректирующий"; 
						mapFields.put("TDL_KORRECT",declVar.intValue()-1);
					}
					
					mapFields.put(doctableField,value);
					
					continue;
					
				}
				
				if(doctableField.equals("TDL_OTCH_PERIOD"))
				{
					value = ReadablePeriod.getReadablePeriod(fieldMap);
					
					mapFields.put(doctableField,value);
					
					// The period is rendered three times from the same form map: as is, with a
					// startPer key, then with an endPer key; each marker is removed before the
					// next call.
					fieldMap.put("startPer", "");
					
					value = ReadablePeriod.getReadablePeriod(fieldMap);
					
					mapFields.put("Start_Rep_Period",value);
					
					fieldMap.remove("startPer");
					
					fieldMap.put("endPer", "");
					
					value = ReadablePeriod.getReadablePeriod(fieldMap);
					
					mapFields.put("End_Rep_Period",value);
					
					fieldMap.remove("endPer");
					
					continue;
				}
				
				// An empty kno2 is rebuilt. For a file name starting with A it takes the kno2
				// field. Otherwise it takes the third underscore-separated token of the file name
				// without its first four characters, so a_b_abcd7700 gives 7700. Fewer than three
				// tokens, or a shorter third token, throws.
				if(doctableField.equals("kno2") && value.equals(""))
				{
					if(mns_parser.getFile().getName().startsWith("A"))
						value = kno2;
					else
					{
					 StringTokenizer token = new StringTokenizer(mns_parser.getFile().getName(),"_");
					 token.nextToken();
					 token.nextToken();
					 value = token.nextToken().substring(4);
					}	
				}							
				
				
				mapFields.put(doctableField,value);
				
			}
			
			// The row is added before its cells are set, and null collected values are written as
			// empty strings.
			docTable.addRowsTo(i);
			
			for(String aField : mapFields.keySet())
			{
				Object value = mapFields.get(aField);
				
				value = value == null? "" : value;				
				
				docTable.setValue(value, i, aField);
			}
		}		
		
	}

}
