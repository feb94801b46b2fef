/*
 * Adds up the sizes of all of a document's attachments and fails the check when the total exceeds
 * the maxSize attribute. Each size is found by exporting the attachment's data to a file and
 * reading that file's length. An export error is shown to the user, logged and reported as a
 * failure.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckAttachFilesSize extends AbstractCheckProc {
	
	private String maxSizeAttaches;

	public CheckAttachFilesSize() {
		super("Проверка на размер файлов аттачей");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		maxSizeAttaches = xnode.getAttribute("maxSize");
	}

	public void checkDoc(DocContent docContent) throws ECheckFailed {
		// maxSize is parsed on every call, so a missing or non-numeric attribute raises
		// NumberFormatException here and not during init.
		long size = Long.parseLong(maxSizeAttaches);
		long sizeAllAttach = 0;
		for (DocAttach docAtt : docContent.getAttaches()) {
			try {
				sizeAllAttach = sizeAllAttach + docAtt.getData().exportToFile().length();
			} catch (Exception e) {
				String msg = "Ошибка проверке размера вложения. Невозможно выгрузить файл вложения.";
				MsgBox.showErrorMessage(msg, e);
				Log.error(msg, e);
				fail(docContent, maxSizeAttaches);
			}
		}
		// The limit is inclusive: with maxSize 1000, a total of exactly 1000 passes and 1001
		// fails.
		if (sizeAllAttach > size)
			fail(docContent, maxSizeAttaches);
	}
}
