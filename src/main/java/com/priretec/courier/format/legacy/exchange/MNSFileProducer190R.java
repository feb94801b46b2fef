/*
 * Produces output files for a list of documents, one file per main document, handling main
 * documents before the rest. A document is main when its exchange property is a main file and its
 * type can be sent. That property is derived from content fields, or from the document type when
 * the content has none. Each main document is written alone through the inherited makeFile, and
 * the handler is told of the resulting file. Other documents only get a name from
 * naming.createFileName in the same output folder.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocListWriteHandler;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.format.model.IDocFileName;
import com.priretec.courier.format.model.MultiDocFileProducer;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class MNSFileProducer190R extends MultiDocFileProducer {
	/**
	 * These are copies of what the superclass receives; naming is used here for non-main
	 * documents.
	 */
	protected IDocFileFormat format;
	protected IDocFileName naming;
	
	public MNSFileProducer190R(IDocFileFormat format,
			MNSAttachFileName190R naming) {
		super(format, naming);
		this.format = format;
		this.naming = naming;
	}
	
	protected boolean isMainDoc (Doc doc) throws Exception {
		MNSUtils.FieldExchange fieldEx = MNSUtils.getFieldsForExchange(doc.getContent());
		MNSDocumentProperty linkProperty = null;
		if (fieldEx == null) {
			linkProperty = MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		} else {
			linkProperty = MNSDocumentProperty.getInstanceByFieldExchange(fieldEx);
		}
		if (linkProperty.isMainFile() && doc.getType().canBeSended()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stable partition: main documents first, then the rest, each group in input order. A document
	 * whose test throws is logged and dropped from the result altogether.
	 */
	protected List<Doc> getDocsListWithFirstMain(List<Doc> docs) {
		List<Doc> docsMain = new ArrayList<Doc>(1);		
		List<Doc> docsSecondary = new ArrayList<Doc>(1);		
		for (Doc doc: docs) {
			try {
				if (isMainDoc(doc)) {
					docsMain.add(doc);
				} else {
					docsSecondary.add(doc);
				}
			} catch (Exception ex) {
				Log.error("Ошибка определения главного документа!", ex);
			}
		}
		docsMain.addAll(docsSecondary);
		return docsMain;
	}
	
	public void makeFiles(File outFolder, Org sender, Org receiver, List<Doc> docs, IDocWriteHandler h) throws Exception {
		List<Doc> docsMainFirst = getDocsListWithFirstMain(docs);
		for (Doc doc: docsMainFirst) {
			// isMainDoc is evaluated again, and an exception here propagates and stops the loop.
			// The ordering ensures every main file is made before any secondary document is named.
			if (isMainDoc(doc)) {
				List<Doc> docsSingle = new ArrayList<Doc>(1);
				docsSingle.add(doc);
				File file = makeFile(outFolder, receiver, docsSingle);
				// The handler is told only when makeFile returned a file that exists on disk.
				if(file != null && file.exists()) {
					Log.info(new StringBuffer().append("Оповещаем слушателя ").append(h.getClass().getName()).append(" о записи документов в файл...").toString());
					h.docWrited(doc, sender, receiver, file.getName());
					Log.info("Готово");
				}
			} else {
				naming.createFileName(outFolder, doc);
				// Only this overload marks secondary documents sealed; the list-handler overload
				// below leaves them unsealed.
				doc.setSealed(true);
			}
		}
	}

	public void makeFiles(File outFolder, Org sender, Org receiver, List<Doc> docs, IDocListWriteHandler h) throws Exception {
		List<Doc> docsMainFirst = getDocsListWithFirstMain(docs);
		for (Doc doc: docsMainFirst) {
			if (isMainDoc(doc)) {
				List<Doc> docsSingle = new ArrayList<Doc>(1);
				docsSingle.add(doc);
				File file = makeFile(outFolder, receiver, docsSingle);
				if(file != null && file.exists()) {
					Log.info(new StringBuffer().append("Оповещаем слушателя ").append(h.getClass().getName()).append(" о записи документов в файл...").toString());
					// The handler receives the one-document list, not the whole input.
					h.docListWrited(docsSingle, sender, receiver, file.getName());
					Log.info("Готово");
				}
			} else {
				naming.createFileName(outFolder, doc);
			}
		}
	}
}
