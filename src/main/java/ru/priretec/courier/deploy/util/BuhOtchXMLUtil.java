/*
 * Reads an accounting-report XML file with StAX to find attachment file names and to classify the
 * report by form version and period. The constructor only stores the file. Every query opens the
 * file anew, turns off external entities, scans events up to the first matching element, and
 * closes the reader and stream in finally blocks. Calls can therefore come in any order and share
 * no parse state. Public methods catch parse and missing-file errors, log them, and fall back to
 * an empty list or false, so callers never see these exceptions.
 */
package ru.priretec.courier.deploy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

/**
 * Класс для разбора данных из xml-файла бухгалтерской отчетности
 */
public class BuhOtchXMLUtil {

	 /**
	  * Element names are compared with local names ignoring case, so namespace prefixes and letter
	  * case do not affect matching.
	  */
	 public final String ELEMENT_PZ = "ПояснЗап";
	 public final String ELEMENT_AZ = "АудитЗакл";
	 public final String ELEMENT_ZAYAV_FERMER = "ЗаявСХПр";
	 
	 /**
	  * Used as a prefix: any attribute whose local name starts with it, ignoring case, counts as a
	  * file-name attribute.
	  */
	 public final String ATTR_NAIM_FAJL_PREFIX = "НаимФайл";
	 public final String ELEMENT_FILE = "Файл";
	 public final String ELEMENT_DOCUMENT = "Документ";
	 public final String ATTR_VERS_FORM = "ВерсФорм";
	 public final String ATTR_PERIOD = "Период";

	 /**
	  * Compared exactly with the trimmed ВерсФорм value of the Файл element. 5.02 and 5.03 are the
	  * only versions the period checks accept.
	  */
	 public final String VERSION502 = "5.02";
	 public final String VERSION503 = "5.03";
	 
	 //Все варинты годовой отчетности
	 public final String GODOVAYA_OTCHETNOST = "34";
	 public final String GODOVAYA_OTCHETNOST_LIKVIDAC = "90";
	 public final String GODOVAYA_OTCHETNOST_LIKVIDAC_PROMEZH = "94";
	 
	 //Все варианты квартальной отчетности
	 public final String KVART1_OTCHETNOST = "21";
	 public final String KVART2_OTCHETNOST = "31";
	 public final String KVART3_OTCHETNOST = "33";

	 /**
	  * The report file that every parse reads. It is set once in the constructor and never
	  * reassigned.
	  */
	 private File importedFileAttach;

	 public BuhOtchXMLUtil(File importedFileAttach) {
		 this.importedFileAttach = importedFileAttach;
	 }

	 /*
	  * Полный перечень файлов для вложения (из всех тэгов файла бухотчетности)
	  */
	 public List<String> getFullFileList() {

		 // Each helper is called twice, once for the emptiness test and once for addAll, so the
		 // file is parsed up to six times. Results come in the order ПояснЗап, АудитЗакл,
		 // ЗаявСХПр, and each helper adds at most one name.
		 List<String> fileNameList = new ArrayList<String>();
		 
		 if (!getFileNamesListForPZ().isEmpty()) {
			 //если есть теги ПояснЗап - всё записываем в список вместе с именем и расширением
			 fileNameList.addAll(getFileNamesListForPZ()); 
		 }
		 
		 if (!getFileNamesListForAZ().isEmpty()) {
			 //если есть теги АудитЗакл - всё записываем в список вместе с именем и расширением
			 fileNameList.addAll(getFileNamesListForAZ()); 
		 }
		
		 if (!getFileNamesListForFERMERS().isEmpty()) {
			 //если есть теги ЗаявСХПр - всё записываем в список вместе с именем и расширением
			 fileNameList.addAll(getFileNamesListForFERMERS()); 
		 }
		
		return fileNameList;
	 }
		 
	/*
	 *  Список файлов при их наличии в тэге ПояснЗап (пояснения к бух.балансу и отч. о прибылях и убытках)
	 */
	 private List<String> getFileNamesListForPZ() {
		 
		 // When parsing fails the empty list stays in place, so a broken or missing file yields no
		 // names rather than an exception.
		 List<String> fileNameList = new ArrayList<String>(1);
		 try {
			 fileNameList = getFileNamesFromXMLFile(ELEMENT_PZ, ATTR_NAIM_FAJL_PREFIX);
		 } catch (XMLStreamException e) {
			Log.error("Ошибка при разборе XML-файла отчетности:", e);
		 } catch (FileNotFoundException e) {
			Log.error("Файл не найден для разбора", e);
		 }
		 return fileNameList;
	 }

	/*
	 *  Список файлов при их наличии в тэге АудитЗакл (аудиторское заключение)
	 */
	 private List<String> getFileNamesListForAZ() {
		 
		 List<String> fileNameList = new ArrayList<String>(1);
		 try {
			 fileNameList = getFileNamesFromXMLFile(ELEMENT_AZ, ATTR_NAIM_FAJL_PREFIX);
		 } catch (XMLStreamException e) {
			Log.error("Ошибка при разборе XML-файла отчетности:", e);
		 } catch (FileNotFoundException e) {
			Log.error("Файл не найден для разбора", e);
		 }
		 return fileNameList;
	 }	


	/*
	 * Список файлов при их наличии на форме ЗаявСХПр
	 */
	private List<String> getFileNamesListForFERMERS() {

		List<String> fileNameList = new ArrayList<String>(1);
		try {
			fileNameList = getFileNamesFromXMLFile(ELEMENT_ZAYAV_FERMER, ATTR_NAIM_FAJL_PREFIX);
		} catch (XMLStreamException e) {
			Log.error("Ошибка при разборе XML-файла отчетности:", e);
		} catch (FileNotFoundException e) {
			Log.error("Файл не найден для разбора", e);
		}
		return fileNameList;
	}	

	 /*
	  * Примечание: Берём только первое вхождение атрибута элемента
	  */
	 private List<String> getFileNamesFromXMLFile(String elemName, String attrPrefix) throws XMLStreamException, FileNotFoundException {
		 
		// Only the first element named elemName is examined: the outer loop breaks after it
		// whether or not an attribute matched. The result therefore has zero or one entry, the
		// trimmed value of the first matching attribute the iterator yields, e.g. " a.pdf "
		// becomes "a.pdf".
		List<String> fileNames = new ArrayList<String>(1);
	 
		XMLInputFactory f = XMLInputFactory.newInstance(); 
		// With external entities off, the parser does not load files or addresses referenced from
		// the document's DTD.
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	    FileInputStream fileInputStream = new FileInputStream(importedFileAttach);
	    XMLStreamReader xmlStreamReader = f.createXMLStreamReader(fileInputStream);
	    XMLEventReader r = f.createXMLEventReader(xmlStreamReader);
	    
	    try {
	      while(r.hasNext()) {
	        XMLEvent event = r.nextEvent();
	        if (event.isStartElement()){
	          StartElement start = event.asStartElement();
	          if (elemName.equalsIgnoreCase(start.getName().getLocalPart())) {
	        	  //Читаем атрибуты
  			  	Iterator i = start.getAttributes();
  			  	while(i.hasNext()) {
  			  		Attribute attr = (Attribute)i.next();
  			  		//Если атрибут начинается с заданного префикса - берём значение
  			  		if(attr.getName().getLocalPart().toUpperCase().startsWith(attrPrefix.toUpperCase())) {
  			  			fileNames.add(attr.getValue().trim());
  			  			break;
  			  		}
  			  	}
  			  	break;
	          }
	        }
	      }
	    } 
	    finally {
	    	// The finally block closes the event reader and the file stream even when parsing throws
	    	// or the method returns early.
	    	try {
	    		r.close();
	    	} finally {
	    		closeStream(fileInputStream);
	    	}
	    }
	    // Reached only when the scan ends without an exception. By then the event reader and the
	    // stream are already closed.
	    xmlStreamReader.close();
	    
	    return fileNames;
	}
	
	public boolean isVersion502() {
		try {
			// getVersion parses the file again. An empty string from a missing Файл element or
			// ВерсФорм attribute fails the comparison and gives false.
			if (!VERSION502.equals(getVersion())) {
				return false; 
			}
		} catch (XMLStreamException e) {
			Log.error("Ошибка при разборе XML-файла отчетности:", e);
			return false;
		} catch (FileNotFoundException e) {
			Log.error("Файл не найден для разбора", e);
			return false;
		}
		return true;
	}
	
	public boolean isVersion503() {
		try {
			if (!VERSION503.equals(getVersion())) {
				return false; 
			}
		} catch (XMLStreamException e) {
			Log.error("Ошибка при разборе XML-файла отчетности:", e);
			return false;
		} catch (FileNotFoundException e) {
			Log.error("Файл не найден для разбора", e);
			return false;
		}
		return true;
	}
	
	/*
	 * Проверка на годовой период отчетности
	 */
	public boolean isYearPeriodOtch() {

		// The period is read only for versions 5.02 and 5.03; any other version gives false
		// without reading Период. A 5.03 file with Период 34 gives true, while 21 gives false.
		if (isVersion502() || isVersion503()) {
			try {
				if (!GODOVAYA_OTCHETNOST.equals(getPeriodOtch())) {
					return false; 
				}
			} catch (XMLStreamException e) {
				Log.error("Ошибка при разборе XML-файла отчетности:", e);
				return false;
			} catch (FileNotFoundException e) {
				Log.error("Файл не найден для разбора", e);
				return false;
			}
			return true;
		}
		
		return false;
	}

	/*
	 * Проверка на квартальный период отчетности
	 */
	public boolean isQuarterPeriodOtch() {
		
		if (isVersion503()) {
			try {
				// Accepts 34 as well as 21, 31 and 33, so an annual 5.03 report also passes this
				// check. Each getPeriodOtch call parses the file again, up to four times when no
				// code matches.
				if (!GODOVAYA_OTCHETNOST.equals(getPeriodOtch())
						&& !KVART3_OTCHETNOST.equals(getPeriodOtch()) 
						&& !KVART2_OTCHETNOST.equals(getPeriodOtch())
						&& !KVART1_OTCHETNOST.equals(getPeriodOtch())) {
					
					return false; 
				}
			} catch (XMLStreamException e) {
				Log.error("Ошибка при разборе XML-файла отчетности:", e);
				return false;
			} catch (FileNotFoundException e) {
				Log.error("Файл не найден для разбора", e);
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	/*
	 * Вычитываем из xml-файла атрибут Период
	 * 
	 * @return атрибут Период 
	 */
	private String getPeriodOtch() throws XMLStreamException, FileNotFoundException {

		// Reads Период from the first Документ element only. Returns an empty string when that
		// element or attribute is absent, and no period code equals an empty string.
		String period;

		XMLInputFactory f = XMLInputFactory.newInstance(); 
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		FileInputStream fileInputStream = new FileInputStream(importedFileAttach);
		XMLStreamReader xmlStreamReader = f.createXMLStreamReader(fileInputStream);
		XMLEventReader r = f.createXMLEventReader(xmlStreamReader);

		try {
			while(r.hasNext()) {
				XMLEvent event = r.nextEvent();
				if (event.isStartElement()) {
					StartElement start = event.asStartElement();
					if (ELEMENT_DOCUMENT.equalsIgnoreCase(start.getName().getLocalPart())) {
						// Читаем атрибуты
						Iterator i = start.getAttributes();
						while(i.hasNext()) {
							Attribute attr = (Attribute)i.next();
							// Если атрибут = "Период"
							if(ATTR_PERIOD.equalsIgnoreCase(attr.getName().getLocalPart())) {
								period = attr.getValue().trim();
								// Returning here still runs the finally block, which closes the
								// event reader and the stream.
								return period;
							}
						}
						break;
					}
				}
			}
		} 
		finally {
			try {
				r.close();
			} finally {
				closeStream(fileInputStream);
			}
		}
		xmlStreamReader.close();

		return "";
	}

	/*
	 * Вычитываем из xml-файла атрибут версии формы ВерсФорм
	 * 
	 * @return атрибут версии формы 
	 */
	private String getVersion() throws XMLStreamException, FileNotFoundException {

		String version;

		XMLInputFactory f = XMLInputFactory.newInstance(); 
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		FileInputStream fileInputStream = new FileInputStream(importedFileAttach);
		XMLStreamReader xmlStreamReader = f.createXMLStreamReader(fileInputStream);
		XMLEventReader r = f.createXMLEventReader(xmlStreamReader);

		try {
			while(r.hasNext()) {
				XMLEvent event = r.nextEvent();
				if (event.isStartElement()) {
					StartElement start = event.asStartElement();
					if (ELEMENT_FILE.equalsIgnoreCase(start.getName().getLocalPart())) {
						// Читаем атрибуты
						Iterator i = start.getAttributes();
						while(i.hasNext()) {
							Attribute attr = (Attribute)i.next();
							// Если атрибут "ВерсФорм"
							if(ATTR_VERS_FORM.equalsIgnoreCase(attr.getName().getLocalPart())) {
								version = attr.getValue().trim();
								return version;
							}
						}
						break;
					}
				}
			}
		} 
		finally {
			try {
				r.close();
			} finally {
				closeStream(fileInputStream);
			}
		}
		xmlStreamReader.close();

		return "";
	}

	/**
	 * Close failures are logged rather than thrown, so an exception already leaving the parse is
	 * not replaced by one from closing.
	 */
	private void closeStream(FileInputStream fileInputStream) {
		try {
			fileInputStream.close();
		} catch (IOException e) {
			Log.error("Ошибка при закрытии файла:", e);
		}
	}

}
