// Stand-in for the host platform's document file format: writes documents into one file and reads documents from one.
package com.priretec.courier.format.model;

import java.io.OutputStream;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

public interface IDocFileFormat {

	/**
	 * Записывает документы docs для получателя receiver в поток os.
	 */
	void write(OutputStream os, Org receiver, List<Doc> docs) throws Exception;

	/**
	 * Читает документы из файла source и сообщает о каждом обработчику h.
	 */
	void read(DocumentSource source, IDocReadHandler h) throws Exception;
}
