// Stand-in for the host platform's source of a received file for a format's reader: its stream, file, original name and creator.
package com.priretec.courier.format.model;

import java.io.File;
import java.io.InputStream;

import com.priretec.courier.doc.Org;

public class DocumentSource {

	private final InputStream stream;
	private final File file;
	private final String originalFileName;
	private final Org fileCreator;

	public DocumentSource(InputStream stream, File file, String originalFileName, Org fileCreator) {
		this.stream = stream;
		this.file = file;
		this.originalFileName = originalFileName;
		this.fileCreator = fileCreator;
	}

	/**
	 * Поток данных принятого файла (закрывает тот, кто его открыл).
	 */
	public InputStream getStream() {
		return stream;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Имя файла, под которым он был принят.
	 */
	public String getOriginalFileName() {
		return originalFileName;
	}

	/**
	 * Организация, от которой принят файл.
	 */
	public Org getFileCreator() {
		return fileCreator;
	}
}
