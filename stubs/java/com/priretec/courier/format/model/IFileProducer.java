// Stand-in for the host platform's producer of the files that carry outgoing documents.
package com.priretec.courier.format.model;

import java.io.File;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocListWriteHandler;
import com.priretec.courier.format.handler.IDocWriteHandler;

public interface IFileProducer {

	/**
	 * Записывает документы docs от sender для receiver в файлы папки outFolder; о каждом
	 * записанном документе сообщает обработчику h.
	 */
	void makeFiles(File outFolder, Org sender, Org receiver, List<Doc> docs, IDocWriteHandler h) throws Exception;

	/**
	 * То же, обработчику сообщается о каждом записанном файле со списком его документов.
	 */
	void makeFiles(File outFolder, Org sender, Org receiver, List<Doc> docs, IDocListWriteHandler h) throws Exception;
}
