/*
 * Validates tax authority codes taken from the capture groups of a configured regular expression
 * matched against attach, looking each one up in a dictionary table. check() walks the groups in
 * order and calls checker for each code. The first code that checker reports missing produces the
 * rejection text, and null means every code passed. checker queries the table named by dictName on
 * the column dictGetField and closes the extraction it opens.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priretec.core.Log;

/**
 * проверка наличия кодов СОНО из наименования файла в справочнике
 */
public class CheckFileNameKnosBySONO extends AbstractCheck {

	private static final String DICT_NAME = "dictName";
	private static final String PATTERN = "file-pattern";
	private static final String DICT_GET_FIELD = "dictGetField";

	public String dictName;
	public String dictGetField;
	public String filePattern;

    @Override
	protected void initParam(final String name, final String value) {
		if (name.equals(DICT_NAME))
			dictName = value;
		else if (name.equals(DICT_GET_FIELD))
			dictGetField = value;
		else if (name.equals(PATTERN))
			filePattern = value;
	}

    @Override
	public String check() throws Exception {

		final Pattern pattern = Pattern.compile(filePattern);
	       
	    final Matcher matcher = pattern.matcher(attach);
	    
	    Log.info(pattern.pattern());
	    Log.info(matcher.pattern().pattern());
	    
		// Group 0 is the whole match, so the loop reads groups 1 through groupCount(); a pattern
		// without groups matches with nothing to check and returns null.
		if ( matcher.matches()){
			// каждая группа шаблона содержит код налогового органа
			Log.info(Integer.toString(matcher.groupCount()));
			for (int i=0; i< matcher.groupCount(); i++ )
				{
					String kno = matcher.group(i+1);
					Log.info(i+")" + " "+matcher.group(i+1));
			    	try {
				    	if (checker(kno)) {
				    		continue;
				    		}
				    	else
				    	{
				    		return "Налоговый орган в имени файла " + attach + " не найден в справочнике СОНО: "+kno;
						}
					} catch (final Exception e) {
						Log.info(e.getMessage());
					}
				}
				
		}
		else
		{
			// Reached when the expression does not match the whole attach value.
			return "Налоговый орган в имени файла не указан";
		}
		return null;
	}

	private boolean checker(final String kno) throws Exception {
		final DictRegistry dr = DictRegistry.getInstance();
    	final Table qref = dr.getTableByName(dictName);
    	final ExtractionFactory ef = new ExtractionFactory();
	  
    	if (qref == null) throw new Exception("Неизвестный справочник:"+dictName);

    	final TableColumn column = qref.getColumnByName(dictGetField);
    	
    	if (column == null) throw new Exception("Неизвестное имя столбца: "+dictGetField+" в справочнике: "+dictName.toString());
    	
    	// The condition holds a single cell: the code in the configured column.
    	final TableCell cell = new TableCell(column, kno);

    	final List cells = new ArrayList();
    	cells.add(cell);
    	
    	final ExtractCondition ec = new ExtractCondition(cells, true);
    	
    	
    	try
				{
		    		Extraction ex = null;
		    		try	{
		    			ex = ef.extract(qref, ec);
		    			ex.reload();
		    			// No rows means the code is absent; otherwise every row must hold exactly
		    			// the code, compared as text, and the first differing row gives false.
		    			if(ex.getRowCount() == 0 )
				    	{
				    		return false;
				    	}
		    			else
		    			{
		    				for (int j=0; j<ex.getRowCount(); j++)
		    				{ 
		    					final TableRecord tr =  ex.getRowAt(j); 
		    					Log.info("Найденное значение из справочника"+ (tr.getCell(dictGetField).getValue()==null?"NULL":tr.getCell(dictGetField).getValue().toString()));
		    					if(!tr.getCell(dictGetField).getValue().toString().equals(kno)) return false;
		    					}
		    				}

		    			return true;
		    		}
		    		finally {
		    			// Runs on every way out of the inner try, including both returns, so the
		    			// extraction is always closed once opened.
		    			if (ex != null) ex.close();
		    		}
				} 

    		catch (final Exception ex)
	    	{
	    		// After an extraction or reading error is logged, the method falls through to
	    		// return true, treating the code as found.
	    		Log.error( "Ошибка при проверке значения НО в имени файла на вхождение в справочник СОНО" , ex);
	    	}
		return true;
	}

}
