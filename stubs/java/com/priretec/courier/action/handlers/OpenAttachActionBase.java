// Stand-in for the host platform's open-attachment action; a module refines it with OpenAttachAction<module> (which attachments may be viewed).
package com.priretec.courier.action.handlers;

import java.io.File;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.action.IActionAccess;

public class OpenAttachActionBase {

	/**
	 * Можно ли открыть вложение для просмотра; без модуля - любое.
	 */
	public boolean isViewAttach(DocAttach docAttach) {
		return true;
	}

	/**
	 * Открывает вложение программой просмотра viewer: данные вложения выгружаются в файл, который
	 * становится источником данных вложения (изменения файла попадают в документ при его
	 * сохранении), и viewer получает путь к файлу. Вложение, которое нельзя просматривать,
	 * не открывается. Возвращает файл вложения.
	 */
	public File open(IActionAccess acc, DocAttach docAttach, AttachProcess viewer) throws Exception {
		if (!isViewAttach(docAttach))
			throw new ECheckFailed("Вложение \"" + docAttach + "\" (" + docAttach.getAttachType().getName()
					+ ") не предназначено для просмотра");
		File file = docAttach.getData().exportToFile();
		docAttach.setDataFile(file);
		viewer.setActionAccess(acc);
		viewer.setParameter(file.getAbsolutePath());
		viewer.execute();
		return file;
	}
}
