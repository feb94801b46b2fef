/*
 * Validates the request-number field against the counter stored for the document type, which is
 * looked up by its system name. The entered value must parse as an int. When the stored counter is
 * greater than or equal to the entered value, a new document (its owned document has no
 * attachments) fails outright. An edited document passes only if the entered value equals the
 * number saved in its IU_OBR attachment; otherwise the field is reset to that saved number and the
 * check fails.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.CountUtil;
import com.priretec.util.xml.XMLPersistence;

import ru.priretec.core.Log;

public class CheckReferenceCounter extends AbstractCheckProc
{

  public CheckReferenceCounter()
  {
    super("Проверка счетчика в Обращении НП");
  }

  public void checkDoc(DocContent doc) throws ECheckFailed
  {
    String strCounter = doc.getField(fieldName).getValue();
    int dbSavedCounter = 0;
    int counter = 0;
    try
    {
      counter = Integer.parseInt(strCounter);
    }
    catch (NumberFormatException nfe)
    {
      fail(doc, fieldName , "Введенная строка числом не является.\n "+
      "Формат номера обращения допускает только положительные целые числа.");
    }
    try
    {
    	dbSavedCounter = CountUtil.getCount(doc.getType().getSystemName());
    }
    catch (Exception ex)
    {
    	String msg = "Ошибка при извлечении текущего счетчика.";
    	Log.error(msg, ex);
    	fail(doc, fieldName, msg);
    }
    if( dbSavedCounter >= counter )
    {
      if( doc.getOwnedDoc().getContent().getAttachList().isEmpty() )
      {
        fail(doc, fieldName,
        "Номер обращения нового докумнета должен быть больше"+
         " и не равен текущему значению счетчика.");
      }
      else
      {
    	// Example: with a stored counter of 10 and a saved number of 7, an entry of 8 resets the
    	// field to 7 and fails, an entry of 7 passes, and an entry of 11 never reaches this
    	// branch.
    	if(( getSavedCounter(doc) != counter ) && dbSavedCounter >= counter)
    	{
    	  // getSavedCounter exports and parses the attachment again on each call, so this branch
    	  // reads the file twice.
    	  doc.getField(fieldName).setValue(Integer.toString(getSavedCounter(doc)));
    	  fail (doc, fieldName,
    	  "Номер обращения редактируемого документа может быть "+"равен "+
    	  "сохраненному значению счетчика или быть больше текущего счетчика");
    	}
      }
    }
  }
  
  /**
   * Scans the attachments in order and uses only the first whose file name starts with IU_OBR. It
   * exports that attachment to a file, loads it as ObrNP501 and parses the request-number element
   * as an int. It returns 0 when no attachment matches. Parse and load errors are logged and
   * reported through fail.
   */
  private int getSavedCounter( DocContent doc ) throws ECheckFailed
  {
    int result = 0;
    ObrNP501 obrNP501 = null;
    String msg;
	  for( DocAttach da : doc.getOwnedDoc().getContent().getAttachList() )
	  {
		  if( da.getData().getTextParam(AttachParams.FileName).startsWith("IU_OBR") )
		  {
			  try
			  {
				  obrNP501 = (ObrNP501) XMLPersistence.load(ObrNP501.class, da.getData().exportToFile().getAbsolutePath());
				  try
				  {
					  result = Integer.parseInt(obrNP501.getDocument().getObraschInf().getNomObrasch());
				  }
				  catch (NumberFormatException nfe)
				  {
					  msg = "В поле НомОбращ содержится не числовое значение.";
					  Log.error(msg, nfe);
					  fail(doc, fieldName,msg);
				  }
			  }
			  catch (Exception e)
			  {
				  msg = "Ошибка при извлечении счетчика из файла.";
				  Log.error(msg, e);
				  fail(doc, fieldName, msg);
			  }
			  
			  break;
		  }
	  }
	  return result;
	} 
  
}
