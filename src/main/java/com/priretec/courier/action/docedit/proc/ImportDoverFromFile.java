/*
 * Imports power-of-attorney XML files that the user picks, one at a time: each file is checked
 * against an XSD, loaded into the Dover object tree, and then written to the database. For every
 * party named in the file (principal, represented person, authorised representative, certifier),
 * the code builds a map of column name to string value. getRow finds a matching reference row or
 * inserts one and returns its id. The ids, dates and power codes then form one qref_POA row, which
 * addDover inserts only when no identical row exists. Both the SQL text and the parameter binding
 * come from iterating the same map's keySet, so a map must not change between the two.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.SelectFiles;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.AdrRFType;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.FIOType;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvFizLitso;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvJurLitso;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvPoln;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.UdLichnFLType;

/**
 * Импорт доверенностей из внешнего файла
 */
public class ImportDoverFromFile extends AbstractEditProc {
	
	/**
	 * Relative path, so java.io.File resolves it against the process working directory; it is used
	 * both as the parser's schema attribute and by the separate Validator.
	 */
	final static String schemaSource = "Nalog/XML/NO_DOVER_1_086_00_05_03_01.xsd";
	/**
	 * JAXP attribute name under which the DocumentBuilderFactory is given the schema file.
	 */
	final static String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    
    public ImportDoverFromFile() {
        super("Импорт доверенностей из файла");
    }
    
    /**
     * Lets the user choose files, then processes each one independently. An exception in one file
     * is reported and the loop moves on to the next. At the end it shows how many files produced a
     * new power-of-attorney row.
     */
    public void invoke(IEditActionAccess docedit, DocContent dc, String param) {
    	
    	File[] fileList = null;
    	
    	try {
    		
			fileList = getFileList(docedit.getParentComponent());
			
		} catch (Exception ex) {
			String msg = "Ошибка выбора файла вложения";
	        MsgBox.showErrorMessage(msg, ex);
	        Log.error(msg, ex);
		}
    	
    	// Null means the chooser was cancelled, returned nothing, or threw; no summary dialog is
    	// shown in that case.
    	if (fileList == null) {
    		return;
    	}
    
    	
    	// Counts only files whose qref_POA row was actually inserted. Schema failures, duplicates
    	// and import errors all leave it unchanged.
    	int count = 0;
	    for (File dovFile : fileList) {
	    
	    	try {
	    		/*проверка файла по схеме. если ошибки, то файл не обрабатываем и сообщаем об ошибке*/
	    		if (isDoverCorrect(dovFile)) {
	    			// Reached only after schema validation passes, so the loaded tree matches the
	    			// XSD structure.
	    			Dover dover = (Dover) XMLPersistence.load(Dover.class, dovFile.getAbsolutePath());
	    			// realImport returns -1 both for a duplicate (silently) and for a failure
	    			// (after its own message box), so neither is counted.
	    			if (realImport(dover) != -1) {
	    				count++;
	    			}
	    		}
	    		else {
	    			MsgBox.showErrorMessage("Файл доверенности " + dovFile.getName() + " неверен.\nНеправильное указание сведений о доверенности.");
	    		}

			} catch (Exception ex) {
				String msg = "Ошибка чтения файла с доверенностью: " + dovFile.getAbsolutePath();
				MsgBox.showErrorMessage(msg, ex);
		        Log.error(msg, ex);
			}
	    }
	    
	    // Shown whenever files were chosen, even if count is 0.
	    JOptionPane.showMessageDialog(
                UITools.getComponentOwner(docedit.getParentComponent()),
                "Импортировано " + count + " доверенности(ей)");
	    
    }
    
    /**
     * Resolves each party to a row id via getRow, collects the power-of-attorney fields and power
     * flags into one map, and inserts it through addDover. Returns the new qref_POA id, or -1 on a
     * missing section, duplicate or any exception; each exception is shown and logged here rather
     * than thrown.
     */
    private int realImport(Dover dover) {
    	
    	Dover.Document dover_Document = dover.getDocument();
    	
    	try {
    		
    		int svDover_id = -1;
    		int svPredst_id = -1;
    		int svUpPred_id = -1;
    		int udostov_id = -1;
    		String dataNach = "";
    		String nomDover = "";
    		String dataOkon = "";
    		String prDov = "";
    		
    		/*СведЮЛиФЛ*/
    		Dover.Document.SvDover svDover = dover_Document.getSvDover(); 
    		if (svDover == null) {
    			MsgBox.showErrorMessage("Отсутствует информация о доверителе");
            	return -1;
    		}
    		// getRow may insert a qref_JUR_PERSON row right away. If a later section is missing
    		// and -1 is returned, rows already created for earlier parties remain.
    		svDover_id = getRow(getSvJuL(svDover), "qref_JUR_PERSON", "ID");
    		prDov = svDover.getPrDov(); //признак доверителя
    		
    		/*СведЮЛиФЛ*/
    		Dover.Document.SvPredst svPredst = dover_Document.getSvPredst();
    		if (svPredst == null) {
    			MsgBox.showErrorMessage("Отсутствует информация о представляемом лице");
            	return -1;
    		}
    		svPredst_id = getRow(getSvPredst(svPredst), "qref_JUR_PERSON", "ID");
    		
    		/*СвУпПред*/
    		Dover.Document.SvUpPred svUpPred = dover_Document.getSvUpPred();
    		if (svUpPred == null) {
    			MsgBox.showErrorMessage("Отсутствует информация об уполномоченном представителе");
            	return -1;
    		}
    		// The representative is looked up in a different table from the other parties, and its
    		// id column is ORG_ID rather than ID.
    		svUpPred_id = getRow(getSvUp(svUpPred), "qref_org_up", "ORG_ID");
    		
    		/*УчСвДов*/
    		Dover.Document.UchSvDov uchSvDov = dover_Document.getUchSvDov();
    		if (uchSvDov == null) {
    			MsgBox.showErrorMessage("Отсутствует информация по доверенности (номер, дата)");
            	return -1;
    		}
    			
    		
    		dataNach = uchSvDov.getDataNach();
    		dataOkon = uchSvDov.getDataOkon();
    		nomDover = uchSvDov.getNomDover();
    		
    		/*УдостовНотар*/
    		Dover.Document.Udostov udostov = dover_Document.getUdostov();
    	    // Unlike the other sections, a missing certifier is not rejected. getUdostov returns
    	    // an all-blank map, so a row with empty fields is found or created and its id is used.
    	    udostov_id = getRow(getUdostov(udostov), "qref_JUR_PERSON", "ID");
    		
    		// Dates and number are stored exactly as the XML strings; nothing is parsed or
    		// reformatted.
    		Map<String, String> dover_prop = new HashMap<String, String>();    		
    		dover_prop.put("POA_NUMBER", nomDover);
    		dover_prop.put("POA_DATE_START", dataNach);
    		dover_prop.put("POA_DATE_END", dataOkon);
    		
    		// Ids become strings because every value in the map is later bound with setString.
    		dover_prop.put("PL_ID", Integer.toString(svPredst_id));
    		dover_prop.put("DOV_TYPE", prDov);
    		dover_prop.put("DOV_ID", Integer.toString(svDover_id));
    		dover_prop.put("WIT_ID", Integer.toString(udostov_id));
    		dover_prop.put("ID_UP", Integer.toString(svUpPred_id));
    		
    		/*разбираем полномочия*/
    		List<SvPoln> polnDov = dover_Document.getSvUpPred().getPolnDov();
    		if (polnDov != null) {
	    		for (SvPoln svPoln : polnDov) {
	    			/*признаки полномочий*/
	    			List<String> prOblPoln = svPoln.getPrOblPoln();
	    			if (prOblPoln != null) {
	    				for (String pr : prOblPoln) {
	    					
	    					String num_pr = pr;
	    					/*преобразуем начало номера признака*/
	    					if (pr.length() == 2 && pr.substring(0, 1).equals("0")) {
	    						num_pr = pr.substring(1);
	    					}
	    					
	    					try {
	    						/*проверка: признак должен быть равен 99 или принадлежать диапазону 1..19*/
	    						if (Integer.parseInt(num_pr) != 99 && (Integer.parseInt(num_pr) <= 0 || Integer.parseInt(num_pr) > 19)) {
	    							throw new Exception();
	    						}
	    					}
	    					catch (Exception ex) {
	    						throw new Exception("Неверно задан \"Признак области полномочий представителя\": " + num_pr + " (Раздел Файл\\Документ\\СвУпПред\\ПолнДов\\ПрОблПолн)");
	    					}
	    					
	    					// Each accepted code becomes its own flag column, e.g. "07" sets
	    					// POL_PR7 = "1". Repeated codes just overwrite the same key.
	    					dover_prop.put("POL_PR" + num_pr, "1");
	    				}
	    			}
	    			
	    			/*коды регионов*/
	    			List<String> okatos = svPoln.getOkato();
	    			if (okatos != null) {
	    				// Takes only the first OKATO of each SvPoln. With several SvPoln entries,
	    				// the last one that has a code decides OKATO1.
	    				for (Iterator okatoIterator=okatos.iterator(); okatoIterator.hasNext();) {
	    					String okato = (String) okatoIterator.next();
	    					dover_prop.put("OKATO1", okato);
	    					break;
	    				}
	    			}
		    		
	    			/*организация установившая полномочия*/
	    			List<SvPoln.OrgFL> orgFL = svPoln.getOrgFL();
	    			if (orgFL != null) {
	    				// INN1 and KPP1 are overwritten by each later org entry, so the last
	    				// non-null value across all SvPoln entries is kept.
	    				for (SvPoln.OrgFL fl : orgFL) {
	    					if (fl != null) {
	    						SvPoln.OrgFL.Org org = fl.getOrg();
	    						if (org != null) {
	    							if (org.getInnjul() != null) {
	    								dover_prop.put("INN1", org.getInnjul());
	    							}
	    							if (org.getKpp() != null) {
	    								dover_prop.put("KPP1", org.getKpp());
	    							}
	    						}
	    					}
	    				}
	    			}
	    			
	    		}
    		}
    		
    		
    		// If an identical power of attorney already exists, this returns -1 and no message is
    		// shown.
    		return addDover(dover_prop, "qref_POA", "ID");
    		
    	}
    	catch (Exception ex) {
			String msg = "Ошибка импорта доверенности";
			MsgBox.showErrorMessage(msg, ex);
	        Log.error(msg, ex);
	        
	        return -1;
    	}
    }
    
    /**
     * Составить коллекцию параметров по структуре "УдостовНотар"
     * @param udostov
     * @return
     */
    private Map<String, String> getUdostov(Dover.Document.Udostov udostov) {
    	// Fills INN, KPP, NAME, OGRN, the FL_ name keys and the AD_ address keys, using empty
    	// strings for any absent part. An absent part still contributes its columns to the lookup,
    	// where they are matched as blank.
    	Map<String, String> prop = new HashMap<String, String>();
    	
    	if (udostov != null) {
    		
    		Dover.Document.Udostov.SvOrgan svOrgan = udostov.getSvOrgan();
    		if (svOrgan != null) {
    			prop.put("INN", getValue(svOrgan.getInnJUL()));
    			prop.put("KPP", getValue(svOrgan.getKpp()));
    			prop.put("NAME", getValue(svOrgan.getNaimOrg()));
    			prop.put("OGRN", getValue(svOrgan.getOgrn()));
    		}
    		else {
    			prop.put("INN", "");
    			prop.put("KPP", "");
    			prop.put("NAME", "");
    			prop.put("OGRN", "");
    		}
    		
    		Dover.Document.Udostov.SvFizLitz svFizLitz = udostov.getSvFizLitz(); 
    		if (svFizLitz != null) {
    			// setFIO and setAdrRFType write into the map passed in and return that same map,
    			// so the reassignment keeps the same object.
    			prop = setFIO(svFizLitz.getFio(), prop);
    			prop = setAdrRFType(svFizLitz.getAdrRF(), prop);
    		}
    		else {
    			prop = setFIO(null, prop);
    			prop = setAdrRFType(null, prop);
    		}
    		
    	}
    	else {
    		prop.put("INN", "");
    		prop.put("KPP", "");
    		prop.put("NAME", "");
    		prop.put("OGRN", "");
    		prop = setFIO(null, prop);
    		prop = setAdrRFType(null, prop);
    	}
    	
    	return prop;
    }
    
    /**
     * Составить коллекцию параметров по структуре "Уполномоченный представитель"
     * @param svUpPred
     * @return
     */
    private Map<String, String> getSvUp(Dover.Document.SvUpPred svUpPred) {
    	
    	// Each flag marks a group that was not filled from the XML. After parsing, that group's
    	// keys are added with empty strings so those columns still appear in the SELECT and
    	// INSERT.
    	boolean isEmptySvOrg = true; //для проверки - задана хоть 1 инф-я о Юр лице или нет
    	boolean isEmptyAddr = true; //для проверки - задан хоть 1 адрес или нет
    	boolean isEmptyFIO = true; //для проверки - задан хоть 1 ФИО или нет
    	boolean isEmptyDoc = true; //для проверки - задан хоть 1 докум. или нет
    	
    	Map<String, String> prop = new HashMap<String, String>();
    	
    	// With no SvPred, all four flagged groups get blanks. FL_INN, FL_OGRNIP, FL_GR and FL_DB
    	// are then not in the map at all.
    	Dover.Document.SvUpPred.SvPred svPred = svUpPred.getSvPred(); 
    	if (svPred != null) {
    		Dover.Document.SvUpPred.SvPred.SvOrg svOrg = svPred.getSvOrg();
    		if (svOrg != null) {
    			prop.put("INN", getValue(svOrg.getInnJUL()));
    			prop.put("NAME", getValue(svOrg.getNaimOrg()));
    			prop.put("KPP", getValue(svOrg.getKpp()));
    			prop.put("OGRN", getValue(svOrg.getOgrn()));
    			prop = setAdrRFType(svOrg.getAdrRF(), prop);
    			
    			isEmptySvOrg = false;
    		}
    		
    		SvFizLitso svedFizL = svPred.getSvedFizL();
    		if (svedFizL != null) {
    			// These four keys have no blank fallback below. They are present only when
    			// SvedFizL exists, which changes the column list of the query.
    			prop.put("FL_INN", getValue(svedFizL.getInnfl()));
    			prop.put("FL_OGRNIP", getValue(svedFizL.getOgrnip()));
    			prop.put("FL_GR", getValue(svedFizL.getCitizenship()));
    			prop.put("FL_DB", getValue(svedFizL.getDataRojd()));
    			
    			AdrRFType adrRF = svedFizL.getAdrRF();
    			if (adrRF != null) {
    				// The individual's address goes to FL_ keys, kept apart from the AD_ keys used
    				// for the organisation's address.
    				prop.put("FL_INDEX", getValue(adrRF.getIndex()));
        	    	prop.put("FL_REGCOD", getValue(adrRF.getKodRegion()));
        	    	prop.put("FL_RAYON", getValue(adrRF.getRajon()));
        	    	prop.put("FL_CITY", getValue(adrRF.getGorod()));
        	    	prop.put("FL_AREA", getValue(adrRF.getNaselPunkt()));
        	    	prop.put("FL_STREET", getValue(adrRF.getUlitsa()));
        	    	prop.put("FL_HOUSE", getValue(adrRF.getDom()));
        	    	prop.put("FL_BUILD", getValue(adrRF.getKorpus()));
        	    	prop.put("FL_FLAT", getValue(adrRF.getKvart()));
        	    	
        	    	isEmptyAddr = false;
    			}
    			
    			FIOType fio = svedFizL.getFio();
    			if (fio != null) {
    				prop.put("FL_LASTNAME", getValue(fio.getFamilia()));
            	    prop.put("FL_FIRSTNAME", getValue(fio.getImya()));
            	    prop.put("FL_PATRONIMICNAME", getValue(fio.getOtchestvo()));
            	    
            	    isEmptyFIO = false;
    			}
    			
    			UdLichnFLType udLichn = svedFizL.getUdLichn();
    			if (udLichn != null) {
    				prop.put("FL_DATADOK", getValue(udLichn.getDataDok()));
            	    prop.put("FL_KODVIDDOK", getValue(udLichn.getKodVidDok()));
            	    prop.put("FL_KODVYDDOK", getValue(udLichn.getKodVydDok()));
            	    prop.put("FL_SERNOMDOK", getValue(udLichn.getSerNomDok()));
            	    prop.put("FL_VYDDOK", getValue(udLichn.getVydDok()));
            	    
            	    isEmptyDoc = false;
    			}
    		}
    	}
    	
	    /*дополняем набор параметров полями с пустыми значениями*/
    	if (isEmptySvOrg) {
    		// Blanking the organisation group also fills the nine AD_ address keys via
    		// setAdrRFType.
    		prop.put("INN", "");
			prop.put("NAME", "");
			prop.put("KPP", "");
			prop.put("OGRN", "");
			prop = setAdrRFType(null, prop);
    	}
	    
	    if (isEmptyAddr) {
	    	prop.put("FL_INDEX", "");
	    	prop.put("FL_REGCOD", "");
	    	prop.put("FL_RAYON", "");
	    	prop.put("FL_CITY", "");
	    	prop.put("FL_AREA", "");
	    	prop.put("FL_STREET", "");
	    	prop.put("FL_HOUSE", "");
	    	prop.put("FL_BUILD", "");
	    	prop.put("FL_FLAT", "");
	    }
	    
	    if (isEmptyFIO) {
	    	prop.put("FL_LASTNAME", "");
    	    prop.put("FL_FIRSTNAME", "");
    	    prop.put("FL_PATRONIMICNAME", "");
	    }
	    
	    if (isEmptyDoc) {
	    	prop.put("FL_DATADOK", "");
    	    prop.put("FL_KODVIDDOK", "");
    	    prop.put("FL_KODVYDDOK", "");
    	    prop.put("FL_SERNOMDOK", "");
    	    prop.put("FL_VYDDOK", "");
	    }
    	
    	return prop;
    }
    
    /**
     * Составить коллекцию параметров по структуре "Представляемое лицо"
     * (Дополнено специальным случаем, если поля для юр лица могут быть пустыми)
     * @param svPredst
     * @return
     */
    private Map<String, String> getSvPredst(Dover.Document.SvPredst svPredst) {
    	
    	Map<String, String> prop = new HashMap<String, String>();
    	
    	// Only the NPJUL (legal entity) branch is read; any other kind of represented person falls
    	// through to the blank map.
    	SvJurLitso jul = svPredst.getNPJUL(); 
    	if (jul != null) {
    		prop = getSvedJUL(prop, jul);
    	}
    	else {
    		prop = getEmptySvedJUL();
    	}
    	
    	return prop;
    }
    
    /**
     * Составить коллекцию параметров по структуре "СведЮЛиФЛ"
     * @param svDover
     * @return
     */
    private Map<String, String> getSvJuL(Dover.Document.SvDover svDover) {
    	
    	Map<String, String> prop = new HashMap<String, String>();
    	
    	// Both a missing SvJULFL and a JUL-less SvJULFL yield the same blank map, so either case
    	// maps to one shared empty-principal row.
    	Dover.Document.SvDover.SvJULFL svJULFL = svDover.getSvJULFL(); 
    	if (svJULFL != null) {
    		
    		SvJurLitso jul = svJULFL.getJUL();
    		if (jul != null) {
    			prop = getSvedJUL(prop, jul);
    		}
    		else {
        		prop = getEmptySvedJUL();
        	}
    	}
    	else {
    		prop = getEmptySvedJUL();
    	}
    	
    	return prop;
    }
    
    /**
     * Дополнить набор параметров сведениями из структуры "СведЮЛ"
     * @param prop
     * @param jul
     * @return
     */
    private Map<String, String> getSvedJUL(Map<String, String> prop, SvJurLitso jul) {
    	
    	// Writes into the caller's map and returns it; null fields become empty strings through
    	// getValue.
    	prop.put("INN", getValue(jul.getInnjul()));
		prop.put("KPP", getValue(jul.getKpp()));
		prop.put("NAME", getValue(jul.getNaimOrg()));
		prop.put("OGRN", getValue(jul.getOgrn()));
		
		AdrRFType adr = jul.getAdrRF(); 
		prop = setAdrRFType(adr, prop);
		
		// The head of the organisation supplies FL_INN and the FL_ name keys; without one, they
		// are blank.
		SvJurLitso.SvRukOrg rukOrg = jul.getSvRukOrg();
		if (rukOrg != null) {
			prop.put("FL_INN", getValue(rukOrg.getInnfl()));
			prop = setFIO(rukOrg.getFio(), prop);
		}
		else {
			prop.put("FL_INN", "");
			prop = setFIO(null, prop);
		}
		
		return prop;
    }
    
    /**
     * Выставить обязательные параметры для структуры сведений об юр лице с пустыми значениями
     * @return
     */
    private Map<String, String> getEmptySvedJUL() {
    	// Sets INN, KPP, NAME, AD_ and FL_ name keys, but no OGRN or FL_INN. A lookup built from
    	// this map therefore does not filter on those two columns, unlike one from getSvedJUL.
    	Map<String, String> prop = new HashMap<String, String>();
    	
    	prop.put("INN", ""); 
		prop.put("KPP", "");
		prop.put("NAME", "");
		
		prop = setAdrRFType(null, prop);
		prop = setFIO(null, prop);
		
    	return prop;
    }
    
    /**
     * Дополнить набор параметров сведениями из структуры "ФИОТип"
     * @param fio
     * @param prop
     * @return
     */
    private Map<String, String> setFIO(FIOType fio, Map<String, String> prop) {
    	// Always writes all three FL_ name keys, blank when fio is null, so callers can pass null
    	// to reserve the columns.
    	if (fio != null) {
    		prop.put("FL_FIRSTNAME", getValue(fio.getImya()));
			prop.put("FL_LASTNAME", getValue(fio.getFamilia()));
			prop.put("FL_PATRONIMICNAME", getValue(fio.getOtchestvo()));
    	}
    	else {
    		prop.put("FL_FIRSTNAME", "");
			prop.put("FL_LASTNAME", "");
			prop.put("FL_PATRONIMICNAME", "");
    	}
    	
    	return prop;
    }
    
    /**
     * Дополнить набор параметров сведениями из структуры "Адрес"
     * @param adr
     * @param prop
     * @return
     */
    private Map<String, String> setAdrRFType(AdrRFType adr, Map<String, String> prop) {
    	// Both branches write the same nine AD_ keys, so the column set does not depend on whether
    	// an address was given.
    	if (adr != null) {
    		prop.put("AD_INDEX", getValue(adr.getIndex()));
			prop.put("AD_REGCOD", getValue(adr.getKodRegion()));
			prop.put("AD_RAYON", getValue(adr.getRajon()));
			prop.put("AD_CITY", getValue(adr.getGorod()));
			prop.put("AD_AREA", getValue(adr.getNaselPunkt()));
			prop.put("AD_STREET", getValue(adr.getUlitsa()));
			prop.put("AD_HOUSE", getValue(adr.getDom()));
			prop.put("AD_BUILD", getValue(adr.getKorpus()));
			prop.put("AD_FLAT", getValue(adr.getKvart()));
    	}
    	else {
    		prop.put("AD_INDEX", "");
			prop.put("AD_REGCOD", "");
			prop.put("AD_RAYON", "");
			prop.put("AD_CITY", "");
			prop.put("AD_AREA", "");
			prop.put("AD_STREET", "");
			prop.put("AD_HOUSE", "");
			prop.put("AD_BUILD", "");
			prop.put("AD_FLAT", "");
    	}
    	
    	return prop;
    }
    
    /**
     * Добавить в БД соответствующую доверенность
     * @param property коллекция название поле - значение
     * @param table таблица для добавления
     * @param retRowName столбец таблицы с сгенерированным значением
     * @return -1 если такая доверенность уже есть, иначе значение, сгенерированное для столбца retRowName из таблицы table
     */
    private int addDover(Map<String, String> property, String table, String retRowName) throws Exception {
    	// Insert-if-absent for the power of attorney itself. It returns -1 when a row with equal
    	// values exists, otherwise the counter-generated id of the new row.
    	int row = 0;
    	
    	/*проверка: есть вставляемая доверенность или нет*/
    	row = isFindRow(property, table, retRowName);
    	
    	// isFindRow returns -1 when nothing matches, so any value >= 0, including 0, counts as an
    	// existing row.
    	if (row >= 0) return -1;
    	
    	/*если такую вставляемую доверенность мы не нашли, то можно вставлять*/
    	row = addRow(property, table, retRowName);
    	return row;
    }
   
    /**
     * Метод осуществляет поиск строки в таблице table по задаваемой коллекции property.
     * Если запись по имеющейся коллекции не найдена, то осуществляет её добавление,
     * при этом ID динамически генерируется счетчиком и возвращаемое значение - сгенерированный ID.
     * @param property коллекция дополнительной инф-и о добавлении/поиске
     * @param table таблица для добавления
     * @param retRowName столбец таблицы с сгенерированным значением
     * @return значение retRowName
     */
    private int getRow(Map<String, String> property, String table, String retRowName) throws Exception {
    	// Find-or-insert. Unlike addDover, an existing match is reused and its id returned, so
    	// parties shared across files map to one row.
    	int row = 0;
    	
    	/*проверка: есть нужная строка или нет*/
    	row = isFindRow(property, table, retRowName);
    	
    	// Returns the first matching row's id; if the table holds several matches, which one comes
    	// first is up to the database.
    	if (row >= 0) return row;
    	
    	/*если такую строку мы не нашли, то можно вставлять*/
    	row = addRow(property, table, retRowName);
    	return row;
    }
    
    /**
     * Добавление строки в таблицу table с использованием данных из коллекции property
     */
    private int addRow(final Map<String, String> property, String table, final String retRowName) throws Exception {
    	// The id for retRowName comes from DBCounterFactory rather than the database, and is
    	// returned whether or not the table assigns anything else.
    	DBMS db = Session.getCoreManager().getDBMS();
        // Taken before the insert, so a failed insert still uses up a counter value.
        final int retValues = DBCounterFactory.getInstance().getNextValue(db, table);
        
        db.executeUpdateQuery(getInsertRowSQLScript(property, table, retRowName),
                new IStatementArgumentIterator() {
                    public void setArguments(PreparedStatement preparedStatement, int count)
                            throws SQLException {
                    	int i = 1;
                    	
                    	// The generated id goes into the first placeholder, matching retRowName
                    	// being the first column in getInsertRowSQLScript.
                    	preparedStatement.setInt(i++, retValues);
                    	// Binds values in keySet order. This matches the column order only because
                    	// getInsertRowSQLScript iterated the same unchanged map.
                    	for (String name : property.keySet()) {
                    		String value = property.get(name); 
                    		preparedStatement.setString(i, value);
                    		i++;
                    	}
                    }

                    public int size() {
                        return 1;
                    }
                });
        
        return retValues;
    }
    
    /**
     * Проверяет наличие строки в таблице table
     * @return ID найденой записи или -1 в случае если не найдено
     */
    private int isFindRow(final Map<String, String> property, String table, final String retRowName) throws Exception {
    	// A final list lets the anonymous iterator hand results back out of the callback.
    	final List<Integer> retValues = new ArrayList<Integer>();
    	
    	DBMS db = Session.getCoreManager().getDBMS();
    	db.executeQuery(getSelectSQLScript(property, table, retRowName),
                    new IResultSetIterator() {
                private int i;
                public void setArguments(PreparedStatement stmt) throws SQLException {
                	Iterator<String> it = property.keySet().iterator();

                	// Restarted at 1 on each call, so binding always begins at the first
                	// placeholder of the WHERE clause.
                	i = 1;
                	while (it.hasNext()) {
                		String name = it.next();
                		stmt.setString(i, property.get(name)); 
                		i++;
                	}
                }
                public void processResultSet(ResultSet rs) throws Exception {
                	while (rs.next()) {
                		// Collects every matching id, but only the first is used by the caller.
                		retValues.add(rs.getInt(1));
                	}
                }
            });
        
    	// -1 marks "not found"; callers treat any non-negative value as a hit.
    	return retValues.isEmpty()? -1 : retValues.get(0);
    }
    
    /**
     * Формирование sql-запроса на основании коллекции property
     */
    private String getInsertRowSQLScript(Map<String, String> property, String table, String retRowName) {
    	// Example: table qref_POA, retRowName ID, keys A,B gives "INSERT INTO qref_POA ( ID, A, B)
    	// VALUES  ( ?, ?, ?)". The first placeholder is always for retRowName.
    	StringBuffer insert_start = new StringBuffer("INSERT INTO ");
    	insert_start.append(table).append(" ( ").append(retRowName);
    	StringBuffer insert_end = new StringBuffer(" ( ");
    	 
    	
    	
    	// With an empty map, only the id column and one placeholder are produced: "INSERT INTO t (
    	// ID)  VALUES  ( ?) ".
    	if (property.isEmpty()) {
    		insert_start.append(") ");
        	insert_end.append("?) ");
    	}
    	else {
    		insert_start.append(", ");
        	insert_end.append("?, ");
    	}
    	
    	
    	Iterator<String> it = property.keySet().iterator();     	
    	while (it.hasNext()) {
    		insert_start.append(it.next());
    		
    		if (it.hasNext()) {
    			insert_start.append(", ");
            	insert_end.append("?, ");
    		}
    		else {
    			insert_start.append(")");
            	insert_end.append("?)");
    		}
    	}
    
    	return insert_start.append(" VALUES ").append(insert_end).toString();  
    }
    
    /**
     * Формирование sql-запроса на основании коллекции
     */
    private String getSelectSQLScript(Map<String, String> property, String table, String retRowName) {
    	// Example: keys INN,KPP on qref_JUR_PERSON gives "SELECT ID FROM qref_JUR_PERSON WHERE
    	// INN=? AND KPP=?", with keys in keySet order.
    	StringBuffer sql = new StringBuffer("SELECT ");
    	sql.append(retRowName).append(" FROM ").append(table);
    	 
    	// An empty map yields no WHERE clause, so every row of the table matches and isFindRow
    	// returns the first one.
    	if (!property.isEmpty()) {
    		sql.append(" WHERE ");
    	}
    	else return sql.toString();
    	
    	
    	Iterator<String> it = property.keySet().iterator();     	
    	while (it.hasNext()) {
    		String name = it.next();
    		
    		// Plain equality on every key, so blank strings must equal the stored values for a row
    		// to match.
    		sql.append(name).append("=?");
    		
    		if (it.hasNext()) {
    			sql.append(" AND ");
    		}
    	}
    
    	return sql.toString();
    }
    
    /**
     * Возвращает переданное значение, если оно не null, иначе пустую строку
     */
    private String getValue(String prop) {
    	// Keeps every map value non-null, so each bind is a string and an absent field compares as
    	// "".
    	return prop != null? prop : "";
    }
    
    /**
     * Shows a multi-select file dialog starting in the last used folder. Returns the chosen files,
     * or null when none are chosen.
     */
    public File[] getFileList(java.awt.Component parentComponent) throws Exception {
        
        String keyPref = this.getClass().getName();
        // The last folder is kept in the user preferences tree under this class name. A stored
        // folder that no longer exists falls back to the working directory.
        Preferences pref = Preferences.userRoot();
        String currenDir = pref.get(keyPref, null);
        if (currenDir == null || !(new File(currenDir)).exists())
            currenDir = System.getProperty("user.dir");

        SelectFiles selectfiles = new SelectFiles(parentComponent);

        // The pattern matches names starting with NO_DOVER and ending in .xml in any letter case.
        selectfiles.init(currenDir, "^NO_DOVER.*[.][Xx][Mm][Ll]",  "Доверенность");

        selectfiles.isMultiselection = true;

        selectfiles.run();

        File[] flist = selectfiles.flist;
        // Cancel and an empty selection are treated alike; the preference is left unchanged.
        if (flist == null || flist.length ==0) return null;

        // Remembers the folder of the first chosen file for the next call.
        pref.put(keyPref, flist[0].getParent());
        
        return flist;
    }
    
    /**
     * Осуществляет проверку файла документа по схеме
     * @param doverFile путь к файлу дов-ти
     * @return true если файл правильный, иначе false
     * @throws IOException
     * @throws SAXException
     */
    private boolean isDoverCorrect(File doverFile) throws IOException, SAXException {
    	
    	/*Разбираем файл, по которому проводим валидацию*/
    	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the separate XSD Validator to match the schema's
		// elements.
		documentBuilderFactory.setNamespaceAware(true);
		/*схема для разбора файла*/
		documentBuilderFactory.setAttribute(JAXP_SCHEMA_SOURCE, new File(schemaSource));
		      
		DocumentBuilder parser = null;
		try {
			/*запрещаем DOCTYPE, чтобы не подгружались внешние сущности*/
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			parser = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// If the feature is rejected, parser stays null, so the parse call below throws and
			// invoke reports that as a read error.
			e.printStackTrace();
		}
		// Malformed XML throws here and propagates to invoke. Only schema violations found below
		// lead to a false result.
		Document document = parser.parse(new File(doverFile.getAbsolutePath()));
		
		/*создаем XML-валидатор*/
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// The schema is read and compiled again on every call, once per imported file.
		Source schemaFile = new StreamSource(new File(schemaSource));
		Schema schema= factory.newSchema(schemaFile);
		Validator validator = schema.newValidator();

		/*валидируем файл по схеме*/
		try {
			// Validates the parsed DOM, not the raw file, against the compiled schema.
			validator.validate(new DOMSource(document)); 
		} catch (SAXException ex) {
			// The details go only to the log; invoke shows the user a generic invalid-file
			// message.
			Log.error("Ошибка проверки доверенности по схеме. Файл" + doverFile.getName(), ex);
			return false;
		}
		
		return true;
    }
    
}
