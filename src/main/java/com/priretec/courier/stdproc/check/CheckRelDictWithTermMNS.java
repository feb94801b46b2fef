package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Проверка по справочнику с учетом условия сравнения 
 * 
 * Пример использования :
 *  <check module="com.priretec.courier.stdproc.check.CheckRelDictWithTermMNS" name="УНП" field="fl03" description="Проверка УНП в таблице">
 *		<proc qref="PICT.IMPORT_NO_UNN_IP" docfield="fl13" delimiter="&quot" conditions="!">
 *		<keyfields doc="fl03" dict="TG_UNP"/>
 *		<fields doc="ta08" dict="TA_SHORT_NAME"/>
 *		</proc>	
 *	</check> 
 *  
 * где
 * 
 *  проверка производится если значение поля fl13
 *  не совпадает хотя бы с одним значением из списка text
 *  
 *  или 
 * 
 *  проверка производится если значение поля fl13
 *  совпадает хотя бы с одним значением из списка text
 * 
 * Если conditions="!" - работает первый вариант 
 */
public class CheckRelDictWithTermMNS extends AbstractCheckProc {

	public String dataName="";			//код  справочника

	public String docField; //поле по которому происходит проверка  
	public String text;  // список значений из поля docField при которых проверка происходит
	public boolean exactSearch; // точный поиск
	
	public List<String>   dictFields; //поля справочника
	public List<String>   docFields;  //поля документа 

	public List<String>   keydictFields; //ключи в справочнике
	public List<String>   keydocFields;  //ключи в документе 
	
	public String delimiter; // разделитель для списка text
	public String conditions; // условие сравнения

	public String checkDocField; // поле по которому работает ошибка

	public CheckRelDictWithTermMNS()
	{
		super("Проверка по справочнику  с учетом заданного условия");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		dictFields=new ArrayList<String>(1);
		docFields=new ArrayList<String>(1);
		keydictFields=new ArrayList<String>(1);
		keydocFields=new ArrayList<String>(1);
		
		checkDocField=xnode.getAttribute("field");
		dataName=xnode.getAttribute("qref");

		docField=xnode.getAttribute("docfield");
		text=xnode.getAttribute("text");

		// Any value other than "!", including no attribute, means "run when the field equals one
		// of the listed values".
		conditions = !xnode.hasAttribute("conditions")? "=":xnode.getAttribute("conditions"); 

		// StringTokenizer treats every character of the delimiter as a separator and skips empty
		// tokens.
		delimiter = xnode.hasAttribute("delimiter") ? xnode.getAttribute("delimiter") : ",";
		
		exactSearch=xnode.getAttribute("exactSearch").equals("true");
		
		// getElementsByTagName searches all descendants, so keyfields nested inside proc are
		// found. Key and dict lists are paired by position.
		NodeList xlist=xnode.getElementsByTagName("keyfields");
		int n=xlist.getLength();
		for(int i=0; i<n; i++)
		{
			Element xf=(Element)xlist.item(i);
			keydocFields.add(xf.getAttribute("doc"));
			// Dictionary column names are upper-cased before lookup; document field names are used
			// as given.
			keydictFields.add(xf.getAttribute("dict").toUpperCase());
		}
		xlist=xnode.getElementsByTagName("fields");
		n=xlist.getLength();
		for(int i=0; i<n; i++)
		{
			Element xf=(Element)xlist.item(i);
			docFields.add(xf.getAttribute("doc"));
			dictFields.add(xf.getAttribute("dict").toUpperCase());
		}
	}

	public void checkDoc(DocContent dc) throws ECheckFailed
	{
		List<TableCell> cells=new ArrayList<TableCell>(1);
		DictRegistry dr = DictRegistry.getInstance();
		Table dictName = dr.getTableByName(dataName);
		ExtractionFactory ef = new ExtractionFactory();
		ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		Extraction ex=null;
		// If text is absent it reads as "", which gives no tokens, so check stays false and the
		// document is never checked.
		StringTokenizer  st = new StringTokenizer(text, delimiter);
		boolean check = conditions.equals("!") && st.hasMoreTokens();
		
		while (st.hasMoreElements()) {
		      String currenttext=(String)st.nextElement();
		      String docvalue=dc.getField(docField).getValue().trim();
		      if (conditions.equals("!"))
		      {
			     // In "!" mode, equal to any token is enough to skip the check. With text "A,B" and
			     // field value "A", the check does not run; with "C" it runs.
			     if (docvalue.equals(currenttext.trim())) check = false;
		      }
		      else
		      {
		    	if (docvalue.equals(currenttext.trim())) check = true;  
		      }
		}
		
		if (!check) return;
		
		if(dictName==null) error("Неизвестный справочник:"+dataName);
		for(int i=0;i<keydictFields.size();i++)
		{
			TableColumn column = dictName.getColumnByName(keydictFields.get(i));
			if (column==null) error("Неизвестное имя столбца: "+keydictFields.get(i)+" в таблице: "+dictName.toString());
			if (!dc.getFields().have(keydocFields.get(i))) error("Неизвестное поле документа: "+keydocFields.get(i));

			String docField = dc.getField(keydocFields.get(i)).getValue();

			// A null document value becomes an empty key cell and is still searched.
			if (docField==null) docField = "";
			TableCell cell=new TableCell(column,docField);
			cells.add(cell);
		}
		try{
			try{
			ex = ef.extract(dictName,ec);
			ex.reload();
			boolean rez = false;
			if(ex.getRowCount()==0) fail(dc,checkDocField);
				else
				{
					TableRecord tr;
					for(int i=0;i<ex.getRowCount();i++)
					{
						tr=ex.getRowAt(i);				
						for(int j=0;j<dictFields.size();j++)
						{
							// One matching field in any found row is enough to pass. Comparison
							// ignores case, e.g. "Abc" matches "ABC".
							if(((String)tr.getCell(dictFields.get(j)).getValue()).equalsIgnoreCase(dc.getField(docFields.get(j)).getValue())) rez = true; 
						}
					}
					if(!rez) fail(dc,checkDocField);
				}
			}
			finally
			{
				if (ex != null) ex.close();
			}
		}
		catch(Exception e)
		{
			// The original exception stays attached as the cause.
			throw (ECheckFailed)new ECheckFailed(e.getMessage()).initCause(e);
		}
	}

	private void error(String err) throws ECheckFailed
	{
		throw new ECheckFailed(err);  
	}
}
