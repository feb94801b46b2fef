/*
 * Builds a declaration record from an XML document header given as an ordered list of name/value
 * pairs, whose names are matched ignoring case. Callers set the document type, version and KNO
 * values, and for NO_EDUPR the entry counter. They then call getFormInfo, which stores the pair
 * list and derives period type, KND, caption, period year and code, and variant. It hands these to
 * IMNSTaxDeclaration.fillRecord. getFormHeaders and getDocId read the list stored by the last
 * getFormInfo call, so they need that call first.
 */
package com.priretec.mns.doc;

import com.priretec.courier.exchange.parser.MNSXMLReader;
import com.priretec.mns.db.IMNSTaxDeclaration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class MNSXMLPayer
{
	private List<MNSXMLReader.Pare> payer;
	/**
	 * 1-based position of the non-empty ПериодОтч entry that getFormInfo uses for the NO_EDUPR
	 * document type.
	 */
	public int currentEDUPRcounter;
	private String doctype = null;
	private String vers = "";
	private String _kno2 = "";
	public String _kno = "";

	
	public MNSXMLPayer() {
	}
	
	public void setEDUPR(int _number) {
	    currentEDUPRcounter = _number;
	}

	public int getEDUPR() {
	    return currentEDUPRcounter;
	}

	public void setDocType(String _type) {
	    doctype = _type;
	}

	public String getDocType() {
	    return doctype;
	}

	public void setVersion(String ver) {
	    vers = ver;
	}

	public void setKNO2(String _k) {
	    _kno2 = _k;
	}
	
	public void setKNO(String _k) {
	    _kno = _k;
	}
	
	public List<MNSXMLReader.Pare> getFormHeaders()
	{
		return payer;
	}

	public Map<String, String> getFormInfo( IMNSTaxDeclaration decl, List<MNSXMLReader.Pare> payers ) throws Exception
	{
	    // Kept for getFormHeaders and getDocId. setDocType must already have been called, because
	    // getDocType().equals below throws on a null type.
	    payer = payers;
        String peryear = null;
		Integer pertype = null;
		String percode = null;
        Integer declType = null;
		
        try {
            declType = new Integer(getStringSafe( payer, "ПризФОтч"));
        }
        catch( NumberFormatException nfe )
        {}

        // pertype is 11 when ПериодОтч, or else Период, equals 34 or 46, or when both are empty;
        // otherwise it is 10.
        if( !getStringSafe( payer, "ПериодОтч").equals("") && (getStringSafe( payer, "ПериодОтч").equals("34") || getStringSafe( payer, "ПериодОтч").equals("46")) )
            pertype = 11;
        else if( !getStringSafe( payer, "Период").equals("") && (getStringSafe( payer, "Период").equals("34") || getStringSafe( payer, "Период").equals("46")) )
            pertype = 11;
        else if( getStringSafe( payer, "ПериодОтч").equals("") && getStringSafe( payer, "Период").equals("") )
            pertype = 11;
        if( pertype == null )
            pertype = 10;

        String knd;
		// Only MNS_SO and MNS_SO5 get a fixed KND; other types read КНД from the pairs.
		if( getDocType().equals("MNS_SO") || getDocType().equals("MNS_SO5") )
		    knd = "1151078";
		else
		    knd = getStringSafe( payer, "КНД");
		
		String caption = getStringSafe( payer, "НаимФОтч");
		if( !knd.equals("") && caption.equals("") )
		{
			try {
				// The lookup runs only when there is a KND and no НаимФОтч caption. Leading zeros
				// are stripped first, so "007" is looked up as "7"; a failed lookup is logged and
				// the whole method returns null.
				if( knd.startsWith("0") )
				{
					String knd_t = knd;
					while( knd_t.startsWith("0") && knd_t.length() > 0 )
						knd_t = knd_t.substring(1);
					caption = CaptionFromKND.getCaptionFromKND(knd_t);
				}
				else
					caption = CaptionFromKND.getCaptionFromKND(knd);
			} catch (Exception e) {
				Log.error("Ошибка получения данных заголовка формы", e );
				return null;
			}
		}
		String version = vers;
		String kno2;
		// Only MNS_SO takes the value from ИФНСНА; every other type uses what setKNO2 stored.
		if( getDocType().equals("MNS_SO") )
		    kno2 = getStringSafe( payer, "ИФНСНА" );
		else
		    kno2 = _kno2;
		String kno = _kno;
		Integer variant = null;
		
		// For NO_SRCHIS the year is the last four characters of ДатаСредСпЧисл, so a shorter value
		// throws. Other types take the first non-empty of ОтчетГод, ГодПериодОтч and ГодДох, and
		// peryear may stay null.
		if( getDocType().equals("NO_SRCHIS") )
	    {
		    String s = getStringSafe( payer, "ДатаСредСпЧисл" );
		    peryear = s.substring(s.length()-4);
		}
		else if( !getStringSafe( payer, "ОтчетГод").equals("") )
		    peryear = getStringSafe( payer, "ОтчетГод" );
		else if( !getStringSafe( payer, "ГодПериодОтч").equals("") )
		    peryear = getStringSafe( payer, "ГодПериодОтч" );
		else if( !getStringSafe( payer, "ГодДох").equals("") )
		    peryear = getStringSafe( payer, "ГодДох" );

        // When a period start date exists, the year from it is used only if none was found above,
        // and variant stays null in this branch.
        if( !getStringSafe( payer, "НачПериодОтч" ).equals("") )
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            GregorianCalendar gc = new GregorianCalendar();
            try {
                Date date = sdf.parse(getStringSafe( payer, "НачПериодОтч"));
                gc.setTime(date);
            }
            catch( ParseException pe ) {
                // Unlike other failures here, a bad date is logged and rethrown to the caller, not
                // turned into a null result.
                String msg = "Ошибка разбора поля НачПериодОтч.";
                Log.error( msg, pe );
                throw new Exception( msg, pe );
            }

            peryear = peryear == null ? Integer.toString( gc.get( Calendar.YEAR )) : peryear;
            int month = gc.get(Calendar.MONTH) + 1;
            // With pertype 10 or 11 as set above, the last branch applies, so code is 1 and
            // percode is "1".
            int code = month;
            if( pertype.intValue() == 3 )
                code = month % 3 + 1;
            else if( pertype.intValue() == 6 ) {
                code = month % 6 + 1;
                if( code == 2 )
                    code = 1;
            }
            else if( pertype.intValue() > 6)
                code = 1;
            percode = Integer.toString(code);
        }
        else
        {
            // NO_EDUPR takes the getEDUPR()-th non-empty ПериодОтч. Other types take the first
            // non-empty of НомерПериодОтч, Период and ПериодОтч, defaulting to 01, and NO_DOHOBMED
            // then gets 34 whatever was found.
            if( (getDocType() != null) && getDocType().equals("NO_EDUPR") )
            {
                percode = getStringSafe( payer, "ПериодОтч", getEDUPR() );
            }
            else if( !getStringSafe( payer, "НомерПериодОтч").equals("") )
                percode = getStringSafe( payer, "НомерПериодОтч");
            else if( !getStringSafe( payer, "Период").equals("") )
                percode = getStringSafe( payer, "Период");
            else if( !getStringSafe( payer, "ПериодОтч").equals("") )
                percode = getStringSafe( payer, "ПериодОтч");
            
            if( percode == null || percode.equals("") ) 
                percode = "01";
            
            if( getDocType().equalsIgnoreCase("NO_DOHOBMED") )
                percode = "34";
            
            // The first non-empty of ПризВидДок, ВидДок, НомерКорр and НомКорр is parsed, and a
            // non-numeric value is logged and counted as 0.
            if( !getStringSafe( payer, "ПризВидДок").equals("") )
            {
                try
                {
                    variant = new Integer(getStringSafe( payer, "ПризВидДок"));
                }
                catch( NumberFormatException nfe )
                {
                    Log.error( "Не удалось преобразовать в число номер корректировки.\nПоле ПризВидДок должно быть числовым", nfe );
                    variant = 0;
                }
            }
            else if( !getStringSafe( payer, "ВидДок").equals("") )
            {
                try
                {
                    variant = new Integer(getStringSafe( payer, "ВидДок"));
                }
                catch( NumberFormatException nfe )
                {
                    Log.error( "Не удалось преобразовать в число номер корректировки.\nПоле ВидДок должно быть числовым", nfe );
                    variant = 0;
                }
            }
            else if( !getStringSafe( payer, "НомерКорр").equals("") )
            {
                try
                {
                    variant = new Integer(getStringSafe( payer, "НомерКорр"));
                }
                catch( NumberFormatException nfe )
                {
                    Log.error( "Не удалось преобразовать в число номер корректировки.\nПоле НомерКорр должно быть числовым", nfe );
                    variant = 0;
                }
            }
            else if( !getStringSafe( payer, "НомКорр").equals("") )
            {
                try
                {
                    variant = new Integer(getStringSafe( payer, "НомКорр"));
                }
                catch( NumberFormatException nfe )
                {
                    Log.error( "Не удалось преобразовать в число номер корректировки.\nПоле НомКорр должно быть числовым", nfe );
                    variant = 0;
                }
            }
            // Zero or less becomes 0. A positive value gets one added, at most once, if НомерКорр,
            // НомКорр or ВидДок is present. For example, ПризВидДок 2 with НомерКорр 5 gives 3,
            // because НомерКорр itself is not parsed when ПризВидДок is set.
            if( variant == null || variant.intValue() <= 0 )
                variant = 0;
            else
            {
                if( !getStringSafe( payer, "НомерКорр").equals("") )
                    variant += 1;
                else if( !getStringSafe( payer, "НомКорр").equals("") )
                    variant += 1;
                else if( !getStringSafe( payer, "ВидДок").equals("") )
                    variant += 1;
            }
        }

        // These two types replace any caption with fixed text built around peryear; if no year was
        // found, StringBuffer appends the word null.
        if( getDocType().equals("MNS_SO") || getDocType().equals("MNS_SO5") )
            caption = new StringBuffer("Справка о доходах физического лица за ")
                .append(peryear).append(" год. (форма 2-НДФЛ)").toString();

        // Compared with the call in MNSPayer, the ОКЕИ slot gets an empty string, kno2 goes in the
        // slot MNSPayer fills from ВерсПрог, and the form number is 1.
        Map<String, String> map = decl.fillRecord(null, caption, knd, version,
                                                    variant, declType, 
                                                    percode, pertype, peryear, "", 
                                                    kno2, 1, kno );
		return map;
	}
	
    public String getDocId()
    {
        return getStringSafe( payer, "ИдДок" );
    }
	
	
	public static String getStringSafe( List<MNSXMLReader.Pare> map, String key )
	{
        // Returns the first entry whose name matches and whose value is non-empty, so an empty
        // duplicate earlier in the list is skipped; no match gives an empty string.
        for( MNSXMLReader.Pare entry : map )
        {
            if( entry.getName().equalsIgnoreCase(key) )
            {
                String value = entry.getValue();
                if( !value.isEmpty() )
                    return value;
            }
        }

        return "";
	}
	
    // Returns the value of the _count-th non-empty entry with the given name
    public String getStringSafe( List<MNSXMLReader.Pare> map, String key, int _count )
    {
        // Counts matching non-empty entries in list order and stops where the count equals _count.
        // For entries ПериодОтч empty, 21, 22 and _count 2, it skips the empty one, counts 21 as
        // first and returns 22. An empty list makes map.get(0) throw, and a _count below 1 never
        // matches, so the scan ends with an empty string.
        int i = 0;
        int cnt = 1;
        MNSXMLReader.Pare pare = map.get(i);
        while( cnt != _count || !pare.getName().equalsIgnoreCase(key) || pare.getValue().equals("") )
        {
            i++;
            if( pare.getName().equalsIgnoreCase(key) && !pare.getValue().equals("") )
                cnt++;
            if( i >= map.size() )
                return "";
            pare = map.get(i);
        }
        
        String s = pare.getValue();
        if( s == null )
            return "";
        return s;
    }

}
