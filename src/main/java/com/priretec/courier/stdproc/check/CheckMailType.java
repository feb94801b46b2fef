/*
 * Fails the document when no transport is chosen, that is, when the SMTP/POP3 flag and the file
 * transport flag are both empty strings or both equal "0". A value of "1" in either flag lets the
 * check pass.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.List;

import org.w3c.dom.Element;

public class CheckMailType extends AbstractCheckProc
{
  public String docfield;
  public List<String> lenhth_list;
  
  public CheckMailType()
  {
    super("Проверка выбора способа связи");
  }

  public void init(Element element)
  {
    super.init(element);
  }

  public void checkDoc(DocContent dc) throws ECheckFailed
  {
    String type1 = dc.getField("isSMTPPOP3Transport").getValue();
    String type2 = dc.getField("isFileTransport").getValue();
    
    
    if((type1.length()==0 && type2.length()==0))
      fail(dc, "Необходимо указать способ связи в закладке \"Почтовый сервер\"");
    if(type1.equals("0") && type2.equals("0"))
      fail(dc, "Необходимо указать способ связи в закладке \"Почтовый сервер\"");
  }
}
