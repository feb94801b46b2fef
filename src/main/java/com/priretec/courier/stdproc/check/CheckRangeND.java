/*
 * Checks that a numeric document field lies within an inclusive range read from a dictionary. init
 * takes the field and column names and the dictionary name from the configuration element, and it
 * must run before checkDoc. checkDoc builds a one-cell condition from the key field and extracts
 * matching rows. It then compares the checked field against the begin and end columns of the first
 * row, and the failure message shows the allowed range as "begin...end".
 */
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
import com.priretec.ui.MsgBox;

import java.util.Arrays;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckRangeND extends AbstractCheckProc
{
  public String checkfield;
  public String keydictfield;
  public String keydocfield;
  public String dictName;
  public String begindictfield;
  public String enddictfield;
  
  public boolean exactSearch = false;
  
  public CheckRangeND()
  {
    super("Проверка номера на вхождение в допустимый диапазон");
  }

  public void init(Element xnode)
  {
    super.init(xnode);
    // DOM returns an empty string for an absent attribute, so exact matching is on only when the
    // attribute is literally "true".
    exactSearch = xnode.getAttribute("exactSearch").equals("true");
    checkfield = xnode.getAttribute("checkfield");
    keydictfield = xnode.getAttribute("keydictfield");
    keydocfield = xnode.getAttribute("keydocfield");
    dictName = xnode.getAttribute("qref");
    begindictfield = xnode.getAttribute("begindictfield");
    enddictfield = xnode.getAttribute("enddictfield");
  }

  public void checkDoc(DocContent dc) throws ECheckFailed
  {
    DictRegistry dr = DictRegistry.getInstance();
    Table table = dr.getTableByName(dictName);
    
    ExtractCondition ec = getSearchCondition(dc,table);
    // An empty condition, or a lookup that finds no row, is reported with the placeholder range
    // "0...0".
    if( ec.isEmpty() ) // поле для поиска не заполнено в документе - тогда неявно проверка не проходит
      fail(dc, "0...0");
    
    Extraction extr = null;
    // Any exception raised inside this block is rethrown as ECheckFailed carrying only its
    // message, without the original cause attached.
    try
  	{
      extr = ExtractionFactory.getInstance().extract(table, ec);
  	  try
    	{
        extr.reload();
        
        int n = extr.getRowCount();
        
        if( n==0 ) // не найдено значений
          fail(dc, "0...0");
        
        // When several dictionary rows match, only the first is used.
        TableRecord tr = extr.getRowAt(0);
        // The dictionary cells are cast to String and parsed as ints. Example: with begin "100"
        // and end "199", a checked value of 150 passes, and 200 fails with "100...199".
        int begin = Integer.parseInt((String)tr.getCell(begindictfield).getValue());
        int end = Integer.parseInt((String)tr.getCell(enddictfield).getValue());
        int nd = Integer.parseInt(dc.getField(checkfield).getValue());
        
        if( nd<begin || nd>end )
          fail(dc, Integer.toString(begin)+"..."+Integer.toString(end));
        
    	}
    	finally
    	{
    	  extr.close();
    	}
  	}
    catch(Exception e)
    {
      throw new ECheckFailed(e.getMessage());
    }
  }
  
  /**
   * Unknown columns and empty key values are shown in an error dialog and logged, but a condition
   * is still returned in both cases.
   */
  protected ExtractCondition getSearchCondition(DocContent dc, Table table)
  {
    TableColumn column = table.getColumnByName(keydictfield);
    if( column==null)
    {
      String msg = "Неизвестное имя столбца "+keydictfield;
      MsgBox.showErrorMessage(msg);
      Log.error(msg);
    }

    String fieldValue = dc.getField(keydocfield).getValue();
    if( fieldValue.equals("") )
    {
      String msg = "Не заполнено поле "+keydocfield;
      MsgBox.showErrorMessage(msg);
      Log.error(msg);
    }

    return new ExtractCondition(Arrays.asList(new TableCell(column, fieldValue)), exactSearch);
  }
  
}
