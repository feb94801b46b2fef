/*
 * Checks fill rules on document fields configured in XML. Key fields act as a guard: if one marked
 * "!" does not hold one of its listed values, the rest of the check is skipped. Otherwise each
 * regular field must be filled or left empty as its fill attribute says. Currency fields are
 * tallied when blank so that mandatoryFilled can demand at least one of them.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CheckInfillFields extends AbstractCheckProc {
	/** ключевые поля **/
	private Map<String, List<String>> keyfields;
	/** разделитель **/
	private String delimiter;
	/** обычные поля **/
	private Map<String, String> fields;
	private boolean mandatoryFilled;
	public CheckInfillFields() 
	{
		super("Проверка полей на заполнение");
		
	}
	 @Override 
	 public void init(org.w3c.dom.Element element)
	 {
		super.init(element);
		keyfields = new HashMap<String, List<String>>(1);
		fields = new HashMap<String, String>(1);
		mandatoryFilled = element.getAttribute("mandatoryFilled").equals("true");
		delimiter = element.getAttribute("delimiter");
		org.w3c.dom.NodeList xlist=element.getElementsByTagName("keyfields");
		for (int i=0;i<xlist.getLength();i++) 
		{
			Element xdict=(Element) xlist.item(i);
			List<String> attribText = new ArrayList<String>(1);
			attribText.add(xdict.getAttribute("text"));
			// Each key field maps to a pair of text and condition; an empty conditions attribute
			// stores "!", otherwise the value of the attribute that conditions names is stored.
			if (xdict.getAttribute("conditions")==null ||xdict.getAttribute("conditions").length()==0){
				attribText.add("!");
			}
			else
				attribText.add(xdict.getAttribute(xdict.getAttribute("conditions")));
			
			keyfields.put(xdict.getAttribute("field"), attribText);
		}
		xlist=element.getElementsByTagName("fields");
		for (int i=0;i<xlist.getLength();i++) 
		{
			Element xdict=(Element) xlist.item(i);
			fields.put(xdict.getAttribute("field"), xdict.getAttribute("fill"));
		}
		
	 }
	 public void checkDoc(DocContent dc) throws ECheckFailed 
	{
		 String str = "";
		 float f=0;
		 int k=0;
		 //проверка ключевых полей
		 Set<String> keySet = keyfields.keySet();
		 for (String key : keySet) 
		 {
			 boolean check=false;
			 String text = keyfields.get(key).get(0);
			 String value = dc.getField(key).getValue();
			 if (delimiter!=null)
			 {
				 // The text holds the allowed values separated by the delimiter, and each token is
				 // trimmed before comparison, so with delimiter "," the text "1, 2" accepts "1" or
				 // "2". Text with no tokens is compared whole.
				 StringTokenizer st = new StringTokenizer(text,delimiter);
				 if (st.countTokens()==0)
				 {
					 if (text.equals(value))
						 check = true;
				 }
				 else while (st.hasMoreElements()) {					
					String currentvalue = (String) st.nextElement();
					currentvalue=currentvalue.trim();
					if (currentvalue.equals(value))
						 check = true;
				 }
			 }
			// A key field marked "!" whose value does not match ends the whole check here, so the
			// regular fields below are not examined.
			if (keyfields.get(key).get(1).equals("!")){
				if (!check){
					return;
				}
				if (check) {
					continue;
				}
			}
		}
		//проверка остальных полей
		keySet = fields.keySet();
		for (String key : keySet) 
		 {
			String value = dc.getField(key).getValue();
			String fill = fields.get(key);
			if (dc.getType().getFieldType(key).getTypeName().equals("Currency"))
			{
				f=1;
				// f starts at 1 so a non-numeric value counts as filled; a blank value or a
				// numeric zero such as "0.00" counts as empty, is added to str and increments k.
				try{
				f = Float.parseFloat(value);
				}
				catch(NumberFormatException e){ 
					}
				if (value.trim().length()==0 || f==0)
				{
					str+=" \""+dc.getType().getFieldInfo(key)+"\"; ";
					k++;
				}
			}
			else
			{
				// A fill of "true" requires a value, "false" requires none, and any other setting
				// leaves the field unchecked.
				if( fill.equals("true")) 
				{
					if(value==null || value.trim().length()==0)
						fail(dc, "Необходимо заполнить поле: "+dc.getType().getFieldInfo(key)+" .");
				}
				else if(fill.equals("false"))
				{
					if(value!=null && value.trim().length()!=0)
						fail(dc, "Поле: "+dc.getType().getFieldInfo(key)+" должно быть не заполнено.");
				}
			}
		 }
		// k only counts Currency fields, so this fails only when every configured field is a
		// Currency field left empty; for example two such fields both "0" give k = 2, equal to the
		// map size.
		if ( mandatoryFilled && (fields.size()==k) )
		{
			fail(dc, "Необходимо заполнить одно из полей: "+str);
		}
	}
}
