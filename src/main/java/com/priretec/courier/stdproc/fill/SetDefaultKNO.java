/*
 * Writes the system name of the destination external organization, as read from the database
 * through ExchangeUtil, into a document field. The write happens only when there is exactly one
 * MNS external organization or the current organization is the main one.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.courier.util.ExchangeUtil;

import org.w3c.dom.Element;

public class SetDefaultKNO extends AbstractFillProc
{

   public SetDefaultKNO()
   {
      super("Установка системного имени корреспондента");
   }
   

   /**
    * Lets callers supply their own procedure name instead of the default one.
    */
   public SetDefaultKNO(String procName)
   {
      super(procName);
   }


   @Override
   public void init(Element xnode)
   {
      super.init(xnode);
   }

   @Override
   public void fillDoc(DocContent dc, String fieldName) throws Exception
   {

      // Если внешняя организация МНС не единственная и организация не головная, то не устанавливаем поле КНО
	   if(ExchangeUtil.getMNSExtOrg().size() != 1 && !ExchangeUtil.isMainOrg())
      {
         // Leaving here means the field is not touched at all; it is not cleared.
         return;
      }

      ExternalOrg org = ExchangeUtil.getDestinationFromDB();
      dc.getField(fieldName).setValue(org.getSystemName());

   }

}
