/*
 * Validates one taxpayer INN read directly from the source file, rather than from parsed payers,
 * against the dictionary lookup inherited from CheckINN. The INN comes from the ИННЮЛ parameter
 * or, for excise files, from the ИННЮЛ attribute of the first НПЮЛ element read with StAX. It
 * falls back to ИННФЛ when that yields nothing. ISUP mode skips the check.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.util.MNSUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

/**
* @description
* Проверка ИНН из диктионария
*/
public class CheckINNFromXML extends CheckINN {
	
	private final static String ATTR_INNFL = "ИННФЛ";
	private final static String ATTR_INNUL = "ИННЮЛ";
	private final static String ELEM_NPJUL = "НПЮЛ";
	
	public CheckINNFromXML() {
	}
	
	@Override
	public String check() throws Exception {
		if (MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) //если работаем через ИСУП
			return null;
		
		String inn = MNSUtils.getParameter(file, ATTR_INNUL, coding);
		
		//для файлов акцизов ИНН берём из элемента НПЮЛ
		if(file.getName().toUpperCase().indexOf("NO_AKCIZ")>-1) {
			try {
				inn = getInnFromXMLByStax();
			} catch (XMLStreamException xmle) {
				// Parse errors and a missing file are logged and returned as the check's error
				// message instead of being thrown.
				String msg = "Ошибка разбора файла " + file.getName();					
				Log.error(msg, xmle);
				return msg;
			} catch (FileNotFoundException fnfe) {
				String msg = "Ошибка разбора файла. Файл не найден: "+file.getName();					
				Log.error(msg, fnfe);
				return msg;				
			}
		} 
		
		// A missing or empty legal-entity INN falls back to the individual's ИННФЛ parameter.
		if (inn == null || inn.isEmpty()) {
			inn = MNSUtils.getParameter(file, ATTR_INNFL, coding);
		}
			
		// A null or empty INN fails the check; the message then shows "null" or empty parentheses.
		if (inn != null && !inn.isEmpty() && getDictValue().contains(inn)) {
			return null;
		}
		
		return "Неверно задан ИНН налогоплательщика ("+inn+") в файле " + file.getName();
		
	}


	/**
	* @description
	Читает ИНН ЮЛ из атрибута элемента НПЮЛ
	*/	
	public String getInnFromXMLByStax() throws XMLStreamException, FileNotFoundException {
		String result = null;
		
        XMLInputFactory f = XMLInputFactory.newInstance();
        // DTD support and external entities are switched off before any reader is created, so
        // declarations in the file are not processed.
        f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        FileInputStream in = new FileInputStream(file);
        XMLStreamReader xmlStreamReader;
        XMLEventReader r;
        // If reader creation fails, the stream is closed here, because the finally block below
        // covers only the reading loop.
        try {
            xmlStreamReader = f.createXMLStreamReader(in);
            r = f.createXMLEventReader(xmlStreamReader);
        } catch (XMLStreamException e) {
            closeQuietly(in);
            throw e;
        }
		 
		try {
			while(r.hasNext()) {
			   XMLEvent event = r.nextEvent();
			   if (event.isStartElement())
			   {
			      StartElement start=event.asStartElement();

			      // Names are compared case-insensitively by local part, so namespace prefixes do
			      // not affect the match.
			      if (ELEM_NPJUL.equalsIgnoreCase(start.getName().getLocalPart()))
			      {
			         Iterator i=start.getAttributes();
			         while(i.hasNext()) {
			            Attribute attr=(Attribute)i.next();
			            if (ATTR_INNUL.equalsIgnoreCase(attr.getName().getLocalPart())) {
			            	// The value is trimmed, so " 7700 " becomes "7700".
			            	result = attr.getValue().trim();
			            	break;
			            }
			         }
			         // Reading stops at the first НПЮЛ even if it has no ИННЮЛ, leaving result
			         // null.
			         break;
			      }
			   }
			}
		} 
		finally {
			// The inner finally closes the stream even if closing the event reader throws.
			try {
				r.close();
			} finally {
				closeQuietly(in);
			}
		}
		xmlStreamReader.close();
		
		
		return result;
	}

	/**
	 * I/O errors on close are swallowed so they do not hide the check result or an earlier
	 * exception.
	 */
	private static void closeQuietly(FileInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

}
