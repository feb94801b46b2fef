/*
 * Tests that the delete, open-attachment and send-preparation actions run through their MNS
 * variants, which the output names. Documents are first created inside an opened Courier, which is
 * then closed. Later action runs refer to those documents by the IDs the creation order gave them,
 * and check the printed results.
 */
package com.priretec.courier.action.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.model.CommonUtils;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Действия программы удаления, открытия вложения и подготовки к отправке уточняются модулем
 * (DeleteActionMNS, OpenAttachActionMNS, SendPrepareActionMNS).
 */
class PlatformHooksTest {

	@TempDir
	Path dir;

	@Test
	void deleteTakesTheLinksOfAMainDocumentOpenShowsServiceMessagesAndSendPreparationNeedsASignature() throws Exception {
		// Document IDs follow creation order here: signed letter 1, unsigned letter 2, enclosure
		// 3, incoming message 4. The action arguments below rely on this.
		Keys keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365);
		Start start = new Start(dir, keys.settings());
		// A random file id without dashes keeps the message unique, so Fixtures.viewedHtml can
		// find this message's rendering by it.
		String message = "PD_ON_" + UUID.randomUUID().toString().replace("-", "");
		Courier courier = start.open();
		try {
			SignKey key = keys.register("Иванов Иван Иванович", "Одна подпись");
			Doc letter = letter(dir, "Прошу выслать акт сверки");
			letter(dir, "Черновик");
			// The first letter is signed before the link is made and saved, so only letter 2 stays
			// unsigned.
			Keys.sign(letter, key);
			Doc enclosure = Docs.save("MNS_TEXTENCLOSURE", "Draft");
			CommonUtils.createLink(letter, enclosure);
			// Saving the letter after createLink persists the link that Delete follows from letter
			// 1 to enclosure 3.
			DocumentFactory.getInstance().saveDocument(letter);
			Docs.attach(Docs.save("MNS_MESSAGE", "Income"), "MNSNotSignсообщениеСОС", dir.toFile(), message + ".xml",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Файл ИдФайл=\"" + message + "\"><Документ ДатаОтпр=\"01.02.2024\"/></Файл>",
					"UTF-8");
		} finally {
			courier.close();
		}

		// Exit code 1 with one document prepared and the other refused for its missing signature.
		String out = start.run("action", "SendPrepare", "1", "2");
		assertEquals(1, start.rc, out);
		assertTrue(out.contains("Документ 1 подготовлен к отправке"), out);
		assertTrue(out.contains("Документ 2 отклонен: Документ \"Письмо в налоговый орган\" не подписан"), out);

		out = Dialogs.returns(() -> start.run("action", "OpenAttach", "4"));
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("OpenAttachActionMNS"), out);
		assertTrue(out.contains("вложение \"" + message + ".xml\" открыто: ViewServiceDoc"), out);
		String html = Fixtures.viewedHtml(message);
		// The viewed HTML must carry the send-date confirmation caption and the date from the
		// Документ element.
		assertTrue(html.contains("Подтверждение даты отправки") && html.contains("01.02.2024"), html);

		// Deleting letter 1 also removes its linked enclosure 3, leaving only letter 2 in the
		// Draft folder.
		out = start.run("action", "Delete", "1", "+", "list", "Draft");
		assertTrue(out.contains("DeleteActionMNS"), out);
		assertTrue(out.contains("Удален документ 1 MNS_TEXT") && out.contains("Удален документ 3 MNS_TEXTENCLOSURE"), out);
		assertTrue(out.contains("Папка Рабочие (Draft): 1"), out);
	}

	@Test
	void descriptionsDoNotOpenAndAnEnclosureIsDeletedAlone() throws Exception {
		// No keys are set up here, since nothing is signed.
		Start start = new Start(dir);
		Courier courier = start.open();
		try {
			letter(dir, "Письмо");
			Doc enclosure = Docs.save("MNS_TEXTENCLOSURE", "Draft");
			// The link runs from the enclosure to letter 1, the reverse of the first test.
			CommonUtils.createLink(enclosure, DocumentFactory.getInstance().getDocument(1));
			DocumentFactory.getInstance().saveDocument(enclosure);
		} finally {
			courier.close();
		}
		String out = start.run("action", "OpenAttach", "1");
		// The letter's unsigned description attachment is reported as not viewable, and must not
		// be opened.
		assertTrue(out.contains("вложение \"TR_PISRAS.xml\" (Описание (без подписи)) не открывается для просмотра"), out);
		assertFalse(out.contains("TR_PISRAS.xml\" открыто"), out);

		// Deleting the enclosure alone must leave letter 1 untouched.
		out = start.run("action", "Delete", "2", "+", "list", "Draft");
		assertTrue(out.contains("Удален документ 2 MNS_TEXTENCLOSURE"), out);
		assertFalse(out.contains("Удален документ 1"), out);
		assertTrue(out.contains("Папка Рабочие (Draft): 1"), out);
	}

	/** Письмо в налоговый орган: текст во вложении и его транспортное описание (без подписи). */
	private static Doc letter(Path dir, String text) throws Exception {
		Doc letter = Docs.save("MNS_TEXT", "Draft");
		// Each letter gets its own temp folder, so two letters can both carry files named
		// TR_PISRAS.xml without overwriting each other.
		Path files = java.nio.file.Files.createTempDirectory(dir, "letter");
		Docs.attach(letter, "MNSписьмо", files.toFile(), "обращение.txt", text, "windows-1251");
		Docs.attach(letter, "MNSNotSignописание", files.toFile(), "TR_PISRAS.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Файл/>", "UTF-8");
		return letter;
	}
}
