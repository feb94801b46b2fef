/*
 * Builds the file name for a document by loading a formatter class by name and calling its
 * createFileName. In old-format mode the class comes from the old property row for output "UVOT".
 * Otherwise, or when old format finds no row, it comes from the MNSDocumentProperty that matches
 * the document.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.oldformat.IMNSFileFormatPriretecReport_OldFormat;
import com.priretec.courier.format.model.IDocFileName;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;

import java.io.File;

/*
 * Нужен в режиме совместимости, когда для формирования имени используется формат
 * ранних версий и вызов через IMNSFileFormat190R ничего дельного не вернет.
 */
public class MNSAttachFileName190R implements IDocFileName {

	@Override
	public File createFileName(File path, Doc doc) throws Exception {
		boolean isOldFormat = ExchangeUtil.isOldFormat();
		Object[] obj;
		if (isOldFormat) {
			obj = MNSDocumentPropertyOldFormat.getPropertyIsSignByDocChecksForFileName(doc, MNSDocumentPropertyOldFormat.OUTPUT, "UVOT");
		} else {
			// An empty array makes the check below take the current-format branch.
			obj = new Object[0];
		}
		// Old format with no matching row also falls through to the current-format branch.
		if (isOldFormat && obj.length > 0) {
			// Старый формат: имя файла формирует класс из описания свойств
			String className = (String)obj[MNSDocumentPropertyOldFormat.FILEFORMAT_CLASSNAME];
			// The class needs a no-argument constructor. A fresh instance is created on every
			// call.
			IMNSFileFormatPriretecReport_OldFormat cls = (IMNSFileFormatPriretecReport_OldFormat)Class.forName(className).newInstance();
			return cls.createFileName(path, doc);
		} else {
			MNSUtils.FieldExchange fieldExchange = MNSUtils.getFieldsForExchange(doc.getContent()); 
			MNSDocumentProperty prop;
			// When the content has no exchange fields, the property is looked up by the document
			// type's system name instead.
			if (fieldExchange == null) {
				prop = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
			} else {
				prop = MNSDocumentProperty.getInstanceByFieldExchange(fieldExchange);
			}
			
			// Both lookups can fail. The exception carries the type's system name so the missing
			// property can be found.
			if (prop == null) {
				throw new EMNSDocumentPropertyUnknown(doc.getType().getSystemName());	
			}

			// The class named by the property must implement IMNSFileFormat190R, or the cast
			// fails.
			IMNSFileFormat190R formatter = (IMNSFileFormat190R)Class.forName(prop.getClassName()).newInstance();
			return formatter.createFileName(path, doc, prop);
		}
	}
}
