/*
 * Computes a virtual field value: the total byte length of a document's attachments, formatted
 * with a unit. getFieldValue sums the document's own attachments through getSizeSumm. For the two
 * types checked below, it also adds the attachments of each linked document. It then passes the
 * total to sizeFormatter.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

import ru.priretec.core.Log;

/**
 * Процедура начитывает все присоединенные файлы документа и подсчитывает
 * общий размер данных документа. Дополнительно подсчитывается размер данных всех
 * док-ов связанных с основным док-ом 501 и обращения. Размер возвращается строкой.
 * 
 */
public class GetDocSize extends AbstractVFieldProc {

   public GetDocSize() {
      super("Подсчет размера вложения обращения и связанных приложений письма");
   }

   @Override
   public String getFieldValue(Doc doc, DocContent dc) {

      // A missing document gives an empty string, not "1 Кб".
      if (doc == null) {
         return "";
      }
      long result = 0;

      result += getSizeSumm(doc);
      // The type match ignores case; documents of any other type count only their own attachments.
      if (doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE501") || doc.getType().getSystemName().equalsIgnoreCase("MNS_OBRNP")) {
    	 for(Link link : doc.getContent().getLinkList())
    	 {
    		 Doc linkDoc = null;
    		 try {
    			 linkDoc = link.getLinkDoc();
    		 } catch (Exception e) {
    			 Log.error("Ошибка получения связанного документа.", e);
    		 }
    		 // A link whose document failed to load, or came back null, adds nothing to the total.
    		 if(linkDoc == null) {
    			 continue;
    		 }
    		 result += getSizeSumm(linkDoc);
    	 }
      }

      return sizeFormatter(result);
   }
   
   /**
    * Adds up getDataLength over every attachment. A length that cannot be read is logged and
    * counted as 0, and an empty attachment list gives 0.
    */
   public long getSizeSumm(Doc doc) {
	   long result = 0;
	   long size = 0;
	   for (DocAttach da : doc.getContent().getAttachList()) {
           try {
              size = da.getData().getDataLength();
           } catch (SQLException ex) {
              Log.error("Ошибка получения длины файла.", ex);
              size = 0;
           } catch (IOException ex) {
              Log.error("Ошибка ввода-вывода при получения длины файла.", ex);
              size = 0;
           }
           result += size;
        }
		return result;
   }
   
   /**
    * Преобразует число байт в число килобайт/мегабайт/гигабайт
    * @param size
    */
   public String sizeFormatter(long size) {
	   
	   long Gb = 1024l*1024l*1024l;
	   long Mb = 1024l*1024l;
	   long Kb = 1024l;
	   String formatedString = "";
	   BigDecimal fileSize = BigDecimal.valueOf(size);
	   BigDecimal result = BigDecimal.ZERO;
	   // The bounds are inclusive, so a size exactly on a boundary stays in the smaller unit:
	   // 1048576 bytes gives "1024.00 Кб".
	   if(fileSize.compareTo(BigDecimal.valueOf(Gb)) <= 0) {
		   if(fileSize.compareTo(BigDecimal.valueOf(Mb)) <= 0) {
			   if(fileSize.compareTo(BigDecimal.valueOf(Kb)) <= 0) {
				   // Every size up to 1024 bytes, including 0, is shown as "1 Кб" without
				   // decimals.
				   result = BigDecimal.ONE;
				   formatedString = new StringBuffer(result.toString()).append(" Кб").toString();
			   } else {
				   // Rounds half-even to two places; for example, 1536 / 1024 gives "1.50 Кб".
				   result = fileSize.divide(BigDecimal.valueOf(Kb), 2, BigDecimal.ROUND_HALF_EVEN);
				   formatedString = new StringBuffer(result.toString()).append(" Кб").toString();
			   }
		   } else {
			   result = fileSize.divide(BigDecimal.valueOf(Mb), 2, BigDecimal.ROUND_HALF_EVEN);
			   formatedString = new StringBuffer(result.toString()).append(" Мб").toString();
		   }
	   } else {
		   // For example, 1610612736 bytes / 1073741824 gives "1.50 Гб".
		   result = fileSize.divide(BigDecimal.valueOf(Gb), 2, BigDecimal.ROUND_HALF_EVEN);
		   formatedString = new StringBuffer(result.toString()).append(" Гб").toString();
	   }
	   
	   return formatedString;
   }
   
}
