package com.priretec.courier.view.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.action.handlers.Fixtures;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Docs;
import ru.priretec.courier.core.Keys;
import ru.priretec.courier.core.Start;

/**
 * Программы просмотра вложений (раздел handlers, вид attach) и значки состояний документов.
 */
class ViewAttachTest {

	@TempDir
	Path dir;

	private final String id = UUID.randomUUID().toString().replace("-", "");

	/** Программы просмотра рабочего каталога (cstart.bat, cstart1.bat) записывают в launched.txt, что им передали. */
	@BeforeEach
	void recordingViewers() throws Exception {
		for (String bat : VIEWERS) {
			Files.writeString(Path.of(bat), "#!/bin/sh\necho \"" + bat + " $1\" >> launched.txt\n");
			new File(bat).setExecutable(true);
		}
	}

	/** Следующий запуск кладет поставляемые программы просмотра. */
	@AfterEach
	void shippedViewers() throws Exception {
		for (String file : List.of(VIEWERS[0], VIEWERS[1], "launched.txt"))
			Files.deleteIfExists(Path.of(file));
	}

	private static final String[] VIEWERS = { "cstart.bat", "cstart1.bat" };

	@Test
	void aSignedAttachmentOpensFromATmpCopyAServiceDocumentThroughItsStyleAndStatesHaveIcons() throws Exception {
		Keys keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365);
		Start start = new Start(dir, keys.settings());
		Courier courier = start.open();
		try {
			Doc letter = Docs.save("MNS_TEXT", "Draft");
			Docs.attach(letter, "MNSписьмо", dir.toFile(), "письмо_" + id + ".txt", "Прошу выслать акт сверки", "windows-1251");
			Docs.attach(letter, "MNSNotSignописание", dir.toFile(), "TR_" + id + ".xml", "<?xml version=\"1.0\" encoding=\"Windows-1251\"?>\n"
					+ "<описание>\n\t<категория>Письмо</категория>\n\t<тема>Сверка " + id + "</тема>\n</описание>", "windows-1251");
			Keys.sign(letter, keys.register("Иванов Иван Иванович", "Одна подпись"));
			Doc packet = Docs.save("MNS_PACKET", "Income");
			Docs.attach(packet, "MNSNotSign", dir.toFile(), "packet_" + id + ".zip", "PK", "windows-1251");
			Docs.attach(packet, "MNSNotSign", dir.toFile(), "RESULT_" + id + ".xml",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Результат Пакет=\"NBO_" + id + "\" Итог=\"принят\"/>", "UTF-8");
			packet.setState(Session.getCoreManager().getStateManager().getDocStateByID(4011));
			DocumentFactory.getInstance().saveDocument(packet);
			Doc text = Docs.save("MNS_TEXTENCLOSURE", "Draft");
			Docs.attach(text, "MNSприложениеПисьма", dir.toFile(), "dos_" + id + ".txt", "Строка 1\nСтрока 2", "windows-1251");
		} finally {
			courier.close();
		}

		// Письмо - исходящий тип (type="Output"): его подписанное вложение открывается копией, о чем программа предупреждает
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Документ подписан ЭЦП!"),
				UIManager.getString("OptionPane.okButtonText")));
		String out = Dialogs.returns(() -> start.run("action", "ViewAttachInTMP", "1", "+", "action", "ViewServiceDoc", "1", "+", "action",
				"ViewServiceDocAISO", "2:RESULT_" + id + ".xml", "+", "action", "ViewAttachDos", "3", "+", "action", "ViewServiceDoc", "2", "+", "action",
				"DocIconHolder", "1", "2"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		File copy = new File("TMP", "письмо_" + id + ".txt");
		assertEquals("Прошу выслать акт сверки", new String(Files.readAllBytes(copy.toPath()), Charset.forName("windows-1251")));
		assertTrue(Fixtures.viewedHtml("TR_" + id).matches("(?s).*<td>тема</td><td></td><td>Сверка " + id + "</td>.*"));
		String html = Fixtures.viewedHtml("RESULT_" + id);
		assertTrue(html.contains("Служебный документ") && html.contains("NBO_" + id) && html.contains("принят"), html);
		File dos = new File("TMP", "dos_" + id + ".txt");
		assertEquals("Строка 1\r\nСтрока 2\r\n", new String(Files.readAllBytes(dos.toPath()), Charset.forName("Cp866")));
		assertTrue(Files.readString(Path.of("launched.txt")).matches("(?s).*cstart.bat \\S+/packet_" + id + ".zip\n.*"));
		assertTrue(out.contains("Документ 1 [-]: нет значка"), out);
		assertTrue(out.contains("Документ 2 [4011 Заявление принято]: state_sent_eod_ok.png (16x16)"), out);
	}

	@Test
	void anUnsignedAttachmentOpensWithoutACopy() throws Exception {
		Start start = new Start(dir);
		Courier courier = start.open();
		try {
			Docs.attach(Docs.save("MNS_TEXT", "Draft"), "MNSписьмо", dir.toFile(), "черновик_" + id + ".txt", "Черновик", "UTF-8");
		} finally {
			courier.close();
		}
		String out = Dialogs.returns(() -> start.run("action", "ViewAttachInTMP", "1"));
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("открыто: ViewAttachInTMP"), out);
		assertFalse(new File("TMP", "черновик_" + id + ".txt").exists());
	}
}
