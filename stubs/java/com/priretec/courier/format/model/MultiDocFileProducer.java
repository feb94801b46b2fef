// Stand-in for the host platform's producer base: names a file for documents and has the file format write them into it.
package com.priretec.courier.format.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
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
	 * Если формат ничего не записал (документ добавлен в уже записанный пакет), записанный файл
	 * остается как есть, а несуществующий создается пустым.
	 */
	protected File makeFile(File outFolder, Org receiver, List<Doc> docs) throws Exception {
		File file = fileName.createFileName(outFolder, docs.get(0));
		if (file == null)
			return null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		fileFormat.write(data, receiver, docs);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		if (data.size() > 0 || !file.exists())
			Files.write(file.toPath(), data.toByteArray());
		return file;
	}
}
