// Stand-in for the host platform's reader of received files.
package com.priretec.courier.format.model;

import java.io.File;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

public interface IFileReader {

	/**
	 * Организация, от которой приняты следующие файлы.
	 */
	void setFileCreator(Org creator);

	/**
	 * Читает принятый файл file (name - имя, под которым он принят).
	 */
	void readFile(File file, String name, IDocReadHandler h) throws Exception;
}
