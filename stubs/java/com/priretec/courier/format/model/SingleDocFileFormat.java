// Stand-in for the host platform's base of the file formats that carry one document per file.
package com.priretec.courier.format.model;

import java.io.OutputStream;
import java.util.List;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

public abstract class SingleDocFileFormat implements IDocFileFormat {

	/**
	 * Читает документ из файла source.
	 */
	public abstract Doc readDoc(DocumentSource source) throws Exception;

	/**
	 * Записывает документ doc для получателя correspondent в поток os.
	 */
	public abstract void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception;

	public void write(OutputStream os, Org receiver, List<Doc> docs) throws Exception {
		if (docs.size() != 1)
			throw new IllegalArgumentException("В файл формата " + getClass().getName() + " пишется один документ, а не " + docs.size());
		writeDoc(os, docs.get(0), receiver);
	}

	public void read(DocumentSource source, IDocReadHandler h) throws Exception {
		Doc doc = readDoc(source);
		if (doc != null)
			h.docReaded(doc);
	}
}
