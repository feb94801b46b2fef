/*
 * Fills an OKATO/KBK table from the XML attachment of a document. init keeps the document and
 * target table and exports the first attachment to a file. execute parses that file and adds one
 * row per СвНал element. It splits the text of the first ОКАТО descendant into four fixed-position
 * columns, copies the first КБК text, then saves the document and deletes the file. Subclasses
 * reuse init, the file and the static helpers but replace execute.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InFillDocTableOKATOKBK implements InFillDocTableProcedureXML
{
	public IDocTable docTable;
	
	public String tableName;
	
	public MNSXMLParser mns_parser;
	
	/**
	 * Export of the first attachment; it stays null if the export in init fails, and subclasses
	 * parse it as well.
	 */
	public File file2Parse;
	
	private Doc doc;

	/**
	 * Column names of the target table, written by this class and its subclasses.
	 */
	public final static String KBK = "TDL_OKATO_KBK_CODE";
	public final static String OKATO_TER = "TDL_OKATO_KBK_TER";
	public final static String OKATO_KOD1 = "TDL_OKATO_KBK_KOD1";
	public final static String OKATO_KOD2 = "TDL_OKATO_KBK_KOD2";
	public final static String OKATO_KOD3 = "TDL_OKATO_KBK_KOD3";
	
	
	
	@Override
	public void init(Doc doc, String docType, MNSXMLParser mnsxmlParser,
			NodeList NL, String tableName, IProgressIndicator progressIndicator) {
		
		docTable = doc.getContent().getTable(tableName);		
		
		this.doc = doc;
		
		try {
			
			file2Parse = doc.getContent().getAttaches().getAttach(0).getData().exportToFile();			
			
		} catch (Exception e) {			
			// The failure is only logged, so a later execute runs with file2Parse unchanged.
			CommonUtils.logMessage("Невозможно получить файл вложения. Операция отменена.", e, true);
		}
		
	}

	@Override
	public void execute() throws Exception 
	{
		try
		{    		  
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    //внешние сущности из файла вложения не загружаются
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    factory.setExpandEntityReferences(false);
		    
		    DocumentBuilder builder = factory.newDocumentBuilder();    //обработчик считывания документа
		    
		    Document docXML = builder.parse(file2Parse);    //загрушка файла
		  
		    NodeList nodes = docXML.getElementsByTagName("СвНал");    //наиденные на файле элементы  
		  		    
		    for (int i=0;i < nodes.getLength();i++)
		    {
		    	//Добавляем строку
		    	docTable.addRowsTo(i);
		    	
		    	Element element = (Element)nodes.item(i);
		    	
		    	NodeList title = element.getElementsByTagName("ОКАТО");    //наиденные на файле элементы  
		    	
		    	// Elements without an ОКАТО descendant leave their row empty. When ОКАТО is
		    	// present a КБК element must be too, because a null item passed to
		    	// getCharacterDataFromElement throws.
		    	if(title.getLength()>0)
		    	{
		    		Element line = (Element)title.item(0); 		    		
		    		//Добавляем данные в строку
		    		docTable.setValue(getOKATO_TER(getCharacterDataFromElement(line)),i,OKATO_TER);
		    		docTable.setValue(getOKATO_KOD1(getCharacterDataFromElement(line)),i,OKATO_KOD1);
		    		docTable.setValue(getOKATO_KOD2(getCharacterDataFromElement(line)),i,OKATO_KOD2);
		    		docTable.setValue(getOKATO_KOD3(getCharacterDataFromElement(line)),i,OKATO_KOD3);
		    		
		    		NodeList url = element.getElementsByTagName("КБК");    //наиденные на файле элементы
		    		line = (Element)url.item(0);
		    		docTable.setValue(getCharacterDataFromElement(line),i,KBK);
		    	}
		    }
		    
		    // Saving and deleting happen only after every row is filled; on any exception the file
		    // is deleted if it exists and the exception is rethrown after logging.
		    DocumentFactory.getInstance().saveDocument(doc);
		    file2Parse.delete();
		
		}
	
		catch (Exception e)
		{
			CommonUtils.logMessage("Ошибка заполнения таблицы документа OKATO-KBK",e,true);
			if (file2Parse != null)
				file2Parse.delete();
			throw e;
		}
	}
	
	/**
	 * Returns the data of the first child only when it is character data (text, CDATA or comment);
	 * an element with no children, or with an element child first, gives an empty string.
	 */
	public static String getCharacterDataFromElement(Element e) {

	    Node child = e.getFirstChild();

	    if (child instanceof CharacterData) {

	       CharacterData cd = (CharacterData) child;

	       return cd.getData();

	    }

	    return "";

	  }
	
	/**
	 * The four split helpers cut positions 0-2, 2-5, 5-8 and 8-end, returning empty when the
	 * string is too short; the sample 71701000 gives 71, 701, 000 and an empty string.
	 */
	public static String getOKATO_TER(String OKATO) 
	{

//		СвНалог	КБК	10201011011000110
//		ОКАТО	71701000	
	    if(OKATO.length()>=2)
	    {
	    	return OKATO.substring(0,2);
	    }
	    else
	    	return "";
	    
	}
	
public static String getOKATO_KOD1(String OKATO) 
	{

//		СвНалог	КБК	10201011011000110
//		ОКАТО	71701000	
	    if(OKATO.length()>=5)
	    {
	    	return OKATO.substring(2,5);
	    }
	    else
	    	return "";
	    
	}

public static String getOKATO_KOD2(String OKATO) 
{

//	СвНалог	КБК	10201011011000110
//	ОКАТО	71701000	
    if(OKATO.length()>=8)
    {
    	return OKATO.substring(5,8);
    }
    else
    	return "";
    
}

/**
 * Needs more than eight characters, so an eight-character code gives an empty fourth part.
 */
public static String getOKATO_KOD3(String OKATO) 
{

//	СвНалог	КБК	10201011011000110
//	ОКАТО	71701000	
    if(OKATO.length()>8)
    {
    	return OKATO.substring(8);
    }
    else
    	return "";
    
}

}
