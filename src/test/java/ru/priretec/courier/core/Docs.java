package ru.priretec.courier.core;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;

/**
 * Документы для тестов: создаются и сохраняются так, как их сохраняет программа.
 */
public class Docs {

	/** Новый документ типа type в папке folder (системное имя типа папки), поля - "ИМЯ=ЗНАЧЕНИЕ". */
	public static Doc save(String type, String folder, String... fields) throws Exception {
		Doc doc = DocumentFactory.getInstance().createDocument(type);
		doc.setFolder(Courier.getInstance().findFolderByName(folder));
		for (String f : fields)
			doc.getField(f.substring(0, f.indexOf('='))).setValue(f.substring(f.indexOf('=') + 1));
		DocumentFactory.getInstance().saveDocument(doc);
		return doc;
	}

	/** Вложение типа attachType: файл name с текстом text в кодировке charset; документ сохраняется. */
	public static DocAttach attach(Doc doc, String attachType, File dir, String name, String text, String charset) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
		DocAttach attach = new DocAttach(AttachBuilder.getInstance().findAttachType(attachType));
		attach.setRemoveSource(false);
		attach.setDataFile(file);
		attach.getData().setTextParam(AttachParams.FileName, name);
		doc.getContent().getAttaches().addAttach(attach);
		DocumentFactory.getInstance().saveDocument(doc);
		return attach;
	}
}
