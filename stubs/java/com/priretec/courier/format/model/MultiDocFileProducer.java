// Stand-in for the host platform's producer base: names a file for documents and has the file format write them into it.
package com.priretec.courier.format.model;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

public abstract class MultiDocFileProducer implements IFileProducer {

	private final IDocFileFormat fileFormat;
	private final IDocFileName fileName;

	public MultiDocFileProducer(IDocFileFormat fileFormat, IDocFileName fileName) {
		this.fileFormat = fileFormat;
		this.fileName = fileName;
	}

	/**
	 * Записывает документы docs в файл, имя которого дает первый из них; null, если имени нет.
	 * Файл, запись которого не удалась, удаляется.
	 */
	protected File makeFile(File outFolder, Org receiver, List<Doc> docs) throws Exception {
		File file = fileName.createFileName(outFolder, docs.get(0));
		if (file == null)
			return null;
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
			fileFormat.write(os, receiver, docs);
		} catch (Exception e) {
			file.delete();
			throw e;
		}
		return file;
	}
}
