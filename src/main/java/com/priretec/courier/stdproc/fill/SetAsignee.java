/*
 * Fills a document field with one of two configured strings. The choice depends on what
 * MNSUtils.getISUP returns for the system name of the current session organization. init reads
 * both strings from the configuration element, so it must run before fillDoc.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.courier.util.MNSUtils;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class SetAsignee extends AbstractFillProc {

   /**
    * Written into the field when getISUP returns true; elseValue is written otherwise.
    */
   public String value;
   public String elseValue;

   public SetAsignee() {
      super("Установить признак подписи \"Уполномоченный представитель\"");
   }

   public void init(Element xnode) {
      super.init(xnode);
      this.value = xnode.getAttribute("value");
      this.elseValue = xnode.getAttribute("elseValue");
   }

   public void fillDoc(DocContent dc, String fieldName) throws Exception {

      try {

         if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) {
            dc.getField(fieldName).setValue(this.value);
         } else {
            dc.getField(fieldName).setValue(this.elseValue);
         }

      } catch (SQLException ex) {
         // A SQLException is only logged and not rethrown, so the field keeps whatever value it
         // already had.
         Log.error("Ошибка определения уполномоченного представителя", ex);
      }
   }
}
