// Stand-in for the host platform's common helpers for documents, links, folders, files and messages.
package com.priretec.courier.model;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.bin2ascii.BASE64Encoder;

import ru.priretec.core.Log;

public class CommonUtils {

	/**
	 * Новый документ организации org; fill = заполнить его группой "New" типа.
	 */
	public static Doc createDoc(String docType, Org org, boolean fill) throws Exception {
		Doc doc = DocumentFactory.getInstance().createDocument(
				Session.getCoreManager().getDocTypeManager().getTypeForSystem(docType), fill);
		doc.setOrg(org);
		return doc;
	}

	public static Doc getDocById(int id) {
		return DocumentFactory.getInstance().getDocument(id);
	}

	/**
	 * Связывает документ doc с документом linkDoc (связь сохраняется вместе с doc).
	 */
	public static void createLink(Doc doc, Doc linkDoc) {
		createLink(doc, linkDoc, false);
	}

	/**
	 * Связывает документы; both = обратная связь сразу видна и в содержимом linkDoc.
	 */
	public static void createLink(Doc doc, Doc linkDoc, boolean both) {
		Link link = new Link(doc, linkDoc, doc.getType().getSystemName(), doc.getType().getName());
		doc.getContent().getLinks().addLink(link);
		if (both)
			linkDoc.getContent().getLinks().addLink(new Link(0, linkDoc, doc, doc.getDBID(), link.getName(), link.getCaption(), true));
	}

	/**
	 * Передает документ пользователю user и сохраняет его.
	 */
	public static void changeOnwerByUser(Doc doc, User user) throws Exception {
		doc.setOwner(user);
		if (doc.getDBID() != 0)
			DocumentFactory.getInstance().saveDocument(doc);
	}

	public static void move2Folder(Doc doc, Folder folder) throws Exception {
		doc.setFolder(folder);
		DocumentFactory.getInstance().saveDocument(doc);
	}

	/**
	 * Перемещает документ в папку "Архив" его организации.
	 */
	public static void move2Archive(Doc doc) throws Exception {
		move2Folder(doc, doc.getOrgOwned().getRootFolder()
				.getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive")));
	}

	/**
	 * Файл с данными вложения (временная копия).
	 */
	public static File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
		return attach.getData().exportToFile();
	}

	/**
	 * Добавляет подпись из потока в блок подписей.
	 */
	public static void createSignBlockData(SignBlock signBlock, InputStream in) throws IOException {
		CommonCryptoUtil.createSignBlockData(signBlock, in);
	}

	public static String encodeBase64(InputStream in) throws IOException {
		return Base64.getEncoder().encodeToString(in.readAllBytes());
	}

	/**
	 * Сертификат в Base64 (строки по 76 символов) между строками BEGIN/END CERTIFICATE.
	 */
	public static String getBase64Cert(BASE64Encoder encoder, byte[] cert) {
		return "-----BEGIN CERTIFICATE-----\n" + encoder.encode(cert) + "\n-----END CERTIFICATE-----\n";
	}

	/**
	 * Текст для заголовка почтового сообщения (RFC 2047, windows-1251).
	 */
	public static String encodeTextForMessage(String text) throws UnsupportedEncodingException {
		return MimeUtility.encodeText(text, "windows-1251", "B");
	}

	/**
	 * Выполняет запрос изменения с аргументами args.
	 */
	public static void executeQueryEx(String sql, Object[] args) throws SQLException {
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				st.setObject(i + 1, args[i]);
			st.executeUpdate();
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Имя соответствует регулярному выражению pattern целиком (с учетом регистра).
	 */
	public static boolean isPattern(String name, String pattern) {
		return isPattern(name, pattern, false);
	}

	public static boolean isPattern(String name, String pattern, boolean ignoreCase) {
		return Pattern.compile(pattern, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
				.matcher(name).matches();
	}

	/**
	 * Записывает ошибку в журнал; show = показать ее пользователю (если есть экран).
	 */
	public static void logMessage(String message, Throwable e, boolean show) {
		Log.error(message, e);
		if (show && !GraphicsEnvironment.isHeadless())
			MsgBox.showErrorMessage(message, e);
	}
}
