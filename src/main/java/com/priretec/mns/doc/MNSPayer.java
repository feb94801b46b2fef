/*
 * Holds one payer's header fields as a key-value map and turns a chosen form header into a
 * declaration record. Callers fill the map, which is a raw HashMap, and call setMainParams to
 * cache INN, KPP and BIK. They add form header maps to the list from getFormHeaders, then call
 * getFormInfo with a 1-based form number. getFormInfo derives period, year and variant and passes
 * them to IMNSTaxDeclaration.fillRecord. The version and KND set through setVers and setKND are
 * static, so every instance shares them, and getFormInfo reads them only when a form header lacks
 * its own.
 */
package com.priretec.mns.doc;

import com.priretec.mns.db.IMNSTaxDeclaration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class MNSPayer extends HashMap
{
	private String inn;
	private String kpp;
	private String bik;
	private List<Map<String,String>> formHeaders;
	private static String vers;
	private static String knd;
	private String _kno;
	
	
	public MNSPayer()
	{
		formHeaders = new ArrayList<>(1);
	}
	
	public String getPayerName()
	{
	    // getStringSafe turns a missing key into an empty string, so ФИО is used both when
	    // НаимЮЛПол is absent and when it is empty.
	    String s = getStringSafe("НаимЮЛПол");
	    if( s.equals("") )
	        s = getStringSafe("ФИО");
		return s;
	}

	/**
	 * Must run before getINN, getKPP and getBIK, which otherwise return null; ИННФЛ is read only
	 * when ИННЮЛ is missing or empty.
	 */
	public void setMainParams()
	{
		inn = getStringSafe("ИННЮЛ");
		if( inn.equals("") )
			inn = getStringSafe("ИННФЛ");
		kpp = getStringSafe("КППЮЛ");
		bik = getStringSafe("БИК");
	}
	
	public String getINN()
	{
		return inn;
	}
	
	public void setKNO(String kno)
	{
		_kno = kno;
	}
	
	public String getKPP()
	{
		return kpp;
	}

	public String getBIK()
	{
		return bik;
	}
	
	public String getDocId()
	{
		return getStringSafe("ИдДок");
	}

	public String getDocDate()
	{
		return getStringSafe("ДатаДок");
	}
	
	public String getTaxName()
	{
		return getStringSafe("НаимНО");
	}

	public String getTaxCode()
	{
		return getStringSafe("КодНО");
	}
	
	
	public String getPayerCategory()
	{
		return getStringSafe("КатНП");
	}
	
	public String getManagerFIO()
	{
		return getStringSafe("ФИОУпПред");
	}

	public String getManagerINN()
	{
		return getStringSafe("ИННУпПред");
	}
	
	public String getDirectorFIO()
	{
		return getStringSafe("ФИОРук");
	}

	public String getDirectorINN()
	{
		return getStringSafe("ИННРук");
	}

	public String getAccountantFIO()
	{
		return getStringSafe("ФИОБух");
	}

	public String getAccountantINN()
	{
		return getStringSafe("ИННБух");
	}
	
	public List<Map<String,String>> getFormHeaders()
	{
		return formHeaders;
	}

	public String getKPPDep()
	{
		return getStringSafe("КППОтд");
	}

	public String getINNDep()
	{
		return getStringSafe("ИННОтд");
	}
	
	public String getNameDep()
	{
		return getStringSafe("НаимОтд");
	}
	
	public String getKNO2()
	{
		return getStringSafe("ИдПол"); 
	}
	
	static public void setVers(String _v)
	{
		vers = _v;
	}

	static public void setKND(String _k)
	{
		knd = _k;
	}

	public Map<String,String> getFormInfo( IMNSTaxDeclaration decl, int formN )
	{
		// formN is 1-based: a number past the list gives null, while zero or a negative number
		// makes the get below throw, because it sits outside the try.
		if( formN > formHeaders.size() )
			return null;
		Map<String,String> form = formHeaders.get( formN - 1 );
		Integer variant = null;
		String peryear = null;
		String percode = null;
		Integer declType = null;
		
		String version = form.get("ВерФОтч");
		if( version == null )
			version = vers;
		// An empty result, including a missing key, falls back to the shared static knd.
		String _knd = getStringSafe( form, "КНД" );
		if( _knd != null && _knd.equals("") )
			_knd = knd;
		String kno = _kno;

		try
		{
		    // A missing or non-numeric ПризФОтч leaves declType null and is not logged.
		    declType = new Integer(getStringSafe(form, "ПризФОтч"));
		}
		catch( Exception ne ){}
		Integer pertype = null;
		try
		{
			Object obj = form.get("ПризПериодОтч");
			// fallback to the alternative key spelling
			if( obj == null )
				obj = form.get("ПризПеридОтч");
			// With neither spelling present the period type defaults to 1; a non-numeric value is
			// caught by the outer handler, and the method then returns null.
			if( obj == null)
				obj = "1";
			pertype = new Integer( (String)obj );
			
			// If neither the form nor setVers gave a version, this throws and the outer handler
			// returns null; versions starting with neither 3 nor 2 leave variant, percode and
			// peryear null.
			if( version.startsWith("3") )
			{
				percode = getStringSafe( form, "НомерПериодОтч" );
				if( percode.equals("") )
					percode = "1";
				peryear = getStringSafe( form, "ГодПериодОтч" );
				// A missing ПризВидДок throws here and ends in a null result. Above 1, the variant
				// becomes 1 plus НомерКорр, so ПризВидДок 2 with НомерКорр 3 gives 4; an
				// unparsable НомерКорр keeps the ПризВидДок value.
				variant = new Integer(form.get("ПризВидДок"));
				if( variant.intValue() > 1)
				    try
				    {
				        variant = 1 + Integer.parseInt(form.get("НомерКорр"));
				    }
				    catch( Exception ex )
				    {
				        Log.warn( "Не удалось преобразовать в число номер корректировки: "+form.get("НомерКорр") );
				    }
			}
			else if( version.startsWith("2") )
			{
				try
				{
					String v = form.get("ВарФОтч");
					// Leading zeros are stripped before parsing, so "03" becomes 3; a missing
					// value or one made only of zeros ends in the warning and leaves variant null.
					while( v.startsWith("0") )
						v = v.substring(1);
					variant = new Integer(v);
				}
				catch( Exception e )
				{
					Log.warn( "Значение ВарФОтч "+form.get("ВарФОтч")+" не удалось преобразовать в число" );
				}
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
				Date date = sdf.parse(form.get("НачПериодОтч"));
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(date);
				peryear = Integer.toString( gc.get( Calendar.YEAR ));
				int month = gc.get(Calendar.MONTH) + 1;
				int code = month;
				// For pertype 2 the months 1, 4, 7 and 10 map to 1 to 4, so a start of 01.07.05
				// gives percode 3. Other months keep their number, pertype 3 gives 1, and any
				// other type keeps the month.
				if( pertype.intValue() == 2 )
					switch( month )
					{
						case 4: code = 2; break; 
						case 7: code = 3; break;
						case 10: code = 4; break;
						case 1: code = 1; break;
					}
				else if( pertype.intValue() == 3 )
					code = 1;
				percode = Integer.toString(code);
			}

			Map<String, String> map = decl.fillRecord(null, getStringSafe( form, "НаимФОтч"),  _knd, version,
														variant, declType, 
														percode, pertype, peryear, getStringSafe( form, "ОКЕИ"), 
														getStringSafe( form, "ВерсПрог"), formN, kno );
			return map;
		}
		catch( Exception e )
		{
			Log.error( "Ошибка получения данных заголовка формы", e );
			return null;
		}
	}
	
	private String getStringSafe( String key )
	{
		String s = (String)get(key);
		if( s == null )
			return "";
		return s;
	}

	private String getStringSafe( Map<String,String> map, String key )
	{
		String s = map.get(key);
		if( s == null )
			return "";
		return s;
	}
}
