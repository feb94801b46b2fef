package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.ECheckFailed;

import java.security.KeyStore;
import java.util.Iterator;

/**
 * Пример использования в конфигурации:
 * 
 *	<check id="NalNote.10" module="com.priretec.courier.stdproc.check.CheckTaxCertInTable"
 *		version="1.0" table="TABLE_NO" field="TA_CODE"
 *		description="Отсутствует сертификат для налогового органа">
 *	</check>
 *
 *	где table - имя таблицы
 *		field - поле в таблице с идентификатором сертификата
 *
 * 	Проверка сертификата для НО: 
 *  если сертификат не указан, отсутствует в хранилище или не валиден, делает пометку на ошибку
 */
public class CheckTaxCertInTable extends CheckCertInTable {
	public void checkDoc(DocContent doc) throws ECheckFailed {
		KeyStore keyStore = null;
		try {
			// If the store cannot be opened, keyStore stays null and is still passed to both
			// certificate checks.
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null);
		} catch (Exception ex) {
			//Хранилище недоступно - проверка продолжается без него
		}
		StringBuffer sb = new StringBuffer();
        IDocTable iDocTable = doc.getTable(this.table);
        Iterator iterator = iDocTable.getRows();

        while (iterator.hasNext()) {
            ITableRow iTableRow  = (ITableRow) iterator.next();
            String certId = (String)iTableRow.getValue(fieldName);
            // All problems are collected first, one line per issue, so one run reports every row.
            if (certId == null || certId.length() == 0) {
            	sb.append("Не указан сертификат для НО: \"").append(iTableRow.getValue("TA_CODE")).append("\"\n");
            } else if (!this.checkCert(keyStore, certId))   {
            	sb.append("Cертификат для НО: \"")
	               .append(iTableRow.getValue("TA_CODE") != null ? iTableRow.getValue("TA_CODE") : "")
	               .append("\" - отсутствует в хранилище").append("\n");
            }
            // Only a null id skips the date check; an empty id is reported as missing and also
            // goes through the date check.
            if ((certId != null) && (!this.checkCertDate(keyStore, certId)))
        		sb.append("Cертификат для НО: \"")
	              .append(iTableRow.getValue("TA_CODE") != null ? iTableRow.getValue("TA_CODE") : "")
	              .append("\" -не валиден").append("\n");
        }
		// The document fails only when there are messages and showErrorMesage returns 1; any other
		// result lets it pass.
		if (sb.length() != 0 && this.showErrorMesage(sb.toString()) == 1)
			fail(doc, this.table, "");
	}
}
