/*
 * Builds documents with attachments in an in-process session, closes it, then runs the viewing
 * actions as commands while a second thread answers their dialogs. Before each test the viewers
 * are replaced by scripts that append their name and argument to launched.txt in the working
 * directory. After each test the scripts, that record and the files in Nalog/XSL and Print are
 * removed. Copies and results appear under the working directory, not the temporary one.
 */
package com.priretec.courier.view.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.action.handlers.Fixtures;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.awt.ImagePanel;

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

	/**
	 * Unique suffix for every file name, since TMP in the working directory is not cleared and a
	 * fixed name could match a file from an earlier run.
	 */
	private final String id = UUID.randomUUID().toString().replace("-", "");

	/** Программы просмотра рабочего каталога (cstart.bat, cstart1.bat) записывают в launched.txt, что им передали. */
	@BeforeEach
	void recordingViewers() throws Exception {
		for (String bat : VIEWERS) {
			// Each launch adds one line, the viewer name then its argument, so checks can tell the
			// two viewers apart.
			Files.writeString(Path.of(bat), "#!/bin/sh\necho \"" + bat + " $1\" >> launched.txt\n");
			new File(bat).setExecutable(true);
		}
	}

	/** Следующий запуск кладет поставляемые программы просмотра. */
	@AfterEach
	void shippedViewers() throws Exception {
		for (String file : List.of(VIEWERS[0], VIEWERS[1], "launched.txt"))
			Files.deleteIfExists(Path.of(file));
		// listFiles returns null for a folder that does not exist; the empty array turns the loop
		// into a no-op.
		for (String folder : List.of("Nalog/XSL", "Print"))
			for (File file : Objects.requireNonNullElse(new File(folder).listFiles(), new File[0]))
				file.delete();
	}

	private static final String[] VIEWERS = { "cstart.bat", "cstart1.bat" };

	@Test
	void aSignedAttachmentOpensFromATmpCopyAServiceDocumentThroughItsStyleAndStatesHaveIcons() throws Exception {
		// Valid from one day ago to 365 days ahead, so the certificate is already in force when
		// the letter is signed.
		Keys keys = new Keys(dir).key("Иванов Иван Иванович", -1, 365);
		Start start = new Start(dir, keys.settings());
		// The session only prepares data; it is closed before the command run, which opens the
		// same configuration itself.
		Courier courier = start.open();
		try {
			Doc letter = Docs.save("MNS_TEXT", "Draft");
			Docs.attach(letter, "MNSписьмо", dir.toFile(), "письмо_" + id + ".txt", "Прошу выслать акт сверки", "windows-1251");
			Docs.attach(letter, "MNSNotSignописание", dir.toFile(), "TR_" + id + ".xml", "<?xml version=\"1.0\" encoding=\"Windows-1251\"?>\n"
					+ "<описание>\n\t<категория>Письмо</категория>\n\t<тема>Сверка " + id + "</тема>\n</описание>", "windows-1251");
			// Signing is what makes ViewAttachInTMP warn and write a copy; the next test leaves it
			// out and sees no copy.
			Keys.sign(letter, keys.register("Иванов Иван Иванович", "Одна подпись"));
			Doc packet = Docs.save("MNS_PACKET", "Income");
			Docs.attach(packet, "MNSNotSign", dir.toFile(), "packet_" + id + ".zip", "PK", "windows-1251");
			Docs.attach(packet, "MNSNotSign", dir.toFile(), "RESULT_" + id + ".xml",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Результат Пакет=\"NBO_" + id + "\" Итог=\"принят\"/>", "UTF-8");
			// Document 2 gets state 4011 so the icon lookup has a state to show; document 1 has
			// none.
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
		// Seven "+"-separated commands in one run; an argument is a document number, or a number,
		// a colon and an attachment name, with 1 the letter, 2 the packet and 3 the text.
		String out = Dialogs.returns(() -> start.run("action", "ViewAttachInTMP", "1", "+", "action", "ViewServiceDoc", "1", "+", "action",
				"ViewServiceDocAISO", "2:RESULT_" + id + ".xml", "+", "action", "ViewAttachDos", "3", "+", "action", "ViewServiceDoc", "2", "+", "action",
				"ViewServiceDoc", "2:RESULT_" + id + ".xml", "+", "action",
				"DocIconHolder", "1", "2"));
		// Waiting on the answering thread turns a missing warning into a test failure.
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		File copy = new File("TMP", "письмо_" + id + ".txt");
		// Decoding with the letter's charset restores the original text, so the copy keeps the
		// attachment bytes.
		assertEquals("Прошу выслать акт сверки", new String(Files.readAllBytes(copy.toPath()), Charset.forName("windows-1251")));
		// (?s) lets .* cross line breaks; the row expected is the element name, an empty cell and
		// its text.
		assertTrue(Fixtures.viewedHtml("TR_" + id).matches("(?s).*<td>тема</td><td></td><td>Сверка " + id + "</td>.*"));
		String html = Fixtures.viewedHtml("RESULT_" + id);
		assertTrue(html.contains("Служебный документ") && html.contains("NBO_" + id) && html.contains("принят"), html);
		File dos = new File("TMP", "dos_" + id + ".txt");
		// Worked case: "Строка 1\nСтрока 2" comes back in Cp866 with CRLF after each line, the
		// last one included.
		assertEquals("Строка 1\r\nСтрока 2\r\n", new String(Files.readAllBytes(dos.toPath()), Charset.forName("Cp866")));
		String launched = Files.readString(Path.of("launched.txt"));
		// \S+ covers the file's directory and \n is the line end echo writes; the zip's bytes are
		// only handed on, never read.
		assertTrue(launched.matches("(?s).*cstart.bat \\S+/packet_" + id + ".zip\n.*"), launched);
		// служебный XML-файл без стиля в каталоге XSL открывается как есть
		assertTrue(launched.matches("(?s).*cstart.bat \\S+/RESULT_" + id + ".xml\n.*"), launched);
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

	@Test
	void theAttachmentMenuShowsAReportThroughItsStyleItsFormsAndItsPictureAndHandsTheFilesToCstart1() throws Exception {
		Start start = new Start(dir);
		String xml = "NO_NDS_" + id + ".xml", flat = "NO_NDS_" + id + ".txt";
		Courier courier = start.open();
		try {
			Doc report = Docs.save("MNS_DECLARATION", "Draft");
			// КНД and ВерсФорм here are the two parts of the style file name written below; the
			// flat file carries another КНД, 1151006, so each check shows which file it came from.
			Docs.attach(report, "MNSдекларация", dir.toFile(), xml, "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<Файл ИдФайл=\"F1\""
					+ " ВерсФорм=\"5.08\"><Документ КНД=\"1151001\" ОтчетГод=\"2025\"/></Файл>", "windows-1251");
			// Joined with CRLF and a trailing empty element, so the text ends in CRLF.
			Docs.attach(report, "MNSдекларация", dir.toFile(), flat, String.join("\r\n", "ИдФайл:F2", "ТипИнф:ДЕКЛАРАЦИЯ", "КолДок:1", "@@@",
					"ИдДок:D1", "ИННЮЛ:7701000001", "КППЮЛ:770101001", "НаимЮЛПол:ООО Пример", "###", "ФИОРук:Иванов И.И.", "###", "ПризФОтч:1",
					"КНД:1151006", "ВерФОтч:3.00", "НомерПериодОтч:21", "ГодПериодОтч:2025", "ПризВидДок:1", "НомерКорр:0", "###", "@@@", "===", ""),
					"Cp866");
		} finally {
			courier.close();
		}
		Files.createDirectories(Path.of("Nalog", "XSL"));
		// The stylesheet outputs only "КНД" and the XML's КНД attribute, which the launched HTML
		// is checked for.
		Files.writeString(Path.of("Nalog", "XSL", "1151001_5.08.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/\"><html><body>КНД <xsl:value-of select=\"Файл/Документ/@КНД\"/></body></html></xsl:template></xsl:stylesheet>");
		Files.createDirectories(Path.of("Print"));
		// A blank 40 by 30 JPEG named after the XML plus ".jpg"; the picture panel's preferred
		// size is expected to match it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File("Print", xml + ".jpg"));

		// Filled on the answering thread and read only after user.get returns, which orders the
		// writes before the read.
		List<Object> shown = new ArrayList<Object>();
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			JDialog forms = Dialogs.await(JDialog.class, d -> "Выбор формы просмотра".equals(d.getTitle()));
			// Row 0, column 1 is expected to hold the flat file's КНД.
			shown.add(Dialogs.find(forms, JTable.class).get(0).getValueAt(0, 1));
			Dialogs.press(forms, "Просмотреть файл");
			Dialogs.press(forms, "Выход");
			JDialog picture = Dialogs.await(JDialog.class, d -> !Dialogs.find(d, ImagePanel.class).isEmpty());
			shown.add(Dialogs.find(picture, ImagePanel.class).get(0).getPreferredSize());
			Dialogs.press(picture, "Просмотреть файл");
			Dialogs.press(picture, "Выход");
		});
		String out = Dialogs.returns(() -> start.run("action", "ViewMNSFile", "1", "1:" + flat, "+", "action", "SelectBMPView", "1"));
		user.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		assertEquals(List.of("1151006", new Dimension(40, 30)), shown);
		List<String> launched = Files.readAllLines(Path.of("launched.txt"));
		assertEquals(3, launched.size(), launched.toString());
		// substring(12) drops "cstart1.bat " (11 characters and a space), leaving the path of the
		// HTML result.
		assertTrue(launched.get(0).matches("cstart1.bat \\S+/Nalog/XSL/result\\d+.html")
				&& Files.readString(Path.of(launched.get(0).substring(12))).contains("КНД 1151001"), launched.get(0));
		assertTrue(launched.get(1).endsWith("/" + flat) && launched.get(2).endsWith("/" + xml), launched.toString());
	}
}
