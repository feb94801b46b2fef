/*
 * Tests the presentation-reply import and the AddPresentationForPresentation process. The first
 * test imports a reply directly through MNSPresentationImport, answering the review dialog on
 * another thread, then closes the session and drives the process through the command runner twice.
 * First it passes two PDF files, which become linked enclosure documents sharing the reply's
 * packet id and recipient. Then it passes a second reply XML, which goes through the same review
 * dialog and becomes an enclosure with fields read from the XML. The second test shows the process
 * refusing to add enclosures to a new document that has no recipients.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.ui.waitpls.NullProgressIndicator;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;

/**
 * Импорт ответов на требования о представлении документов (MNSPresentationImport) и добавление к
 * ним файлов процессом AddPresentationForPresentation.
 */
class ImportPresentationsTest {

	@TempDir
	Path dir;

	/**
	 * Body shared by both reply files. The XML wrapper and file name come from ImportFixture.xml,
	 * so only the identifier P1 or P2 differs between them.
	 */
	private static final String BODY = "<Документ КНД=\"1184002\" ДатаДок=\"20.01.2026\" КодНО=\"7701\">\n"
			+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНП>\n"
			+ "<Подписант ПрПодп=\"1\"><ФИО Фамилия=\"Иванов\" Имя=\"Иван\"/></Подписант>\n</Документ>";

	@Test
	void presentationReplyBecomesADocumentAndTheProcessAddsEnclosuresToIt() throws Exception {
		Start start = new Start(dir, "Courier.Org=" + ImportFixture.org(dir));
		Courier courier = start.open();
		ImportFixture.taxpayer(dir);
		// The import object is built by hand and given its progress indicator, message shower and
		// empty file-property map, because prepareTable and realImport are called directly here
		// rather than through the import menu.
		MNSPresentationImport imp = (MNSPresentationImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_PRESENTATION")
				.createImport();
		imp.ip = new NullProgressIndicator();
		imp.show_messag = new ShowMessage(imp.ip);
		imp.fileProperty = new HashMap<String, ReportFileProperty>();
		File[] files = { ImportFixture.xml(dir, "UT_OTVTRDOC", "7701000001770101001", "P1", "5.01", BODY).toFile() };
		imp.preparefileImportMap(files);
		Map<String, FileAttributeHolder> prepared = imp.prepareTable(files);
		// The answer is started before review is called, because review blocks until the table is
		// closed. Waiting at most 30 seconds makes a dialog that never appears fail the test
		// instead of hanging it.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(ImportFixture.awaitReview(),
				"Импортировать все корректные"));
		List<File> chosen = ImportFixture.review(imp, prepared);
		user.get(30, TimeUnit.SECONDS);
		// realImport returns the count of imported documents: one here, stored with database id 1.
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(chosen)));
		Doc doc = DocumentFactory.getInstance().getDocument(1);
		assertEquals("MNS_PRESENTATION", doc.getType().getSystemName());
		assertEquals("UT_OTVTRDOC", doc.getField("AttachmentType").getValue());
		// Attachment 0 is the imported file. Attachment 1 is the generated description
		// TR_PROTDOC.xml, whose text carries the КНД and КодНО of the body.
		DocAttach description = doc.getContent().getAttaches().getAttach(1);
		assertEquals("TR_PROTDOC.xml", description.getData().getTextParam(AttachParams.FileName));
		String text = ImportFixture.text(description, "windows-1251");
		assertTrue(text.contains("<КНД>1184002</КНД>") && text.contains("<КодНО>7701</КодНО>"), text);
		// The packet id of the reply's main attachment is kept to check that enclosures added
		// later reuse it.
		String packet = doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID");
		// The session is closed before the command runner is used on the same working directory.
		courier.close();

		Path scan = dir.resolve("scan.pdf");
		Files.write(scan, "%PDF-1.4 scan".getBytes());
		Path page = Files.write(dir.resolve("page2.pdf"), "%PDF-1.4 page".getBytes());
		// Each file becomes its own enclosure, documents 2 and 3, linked from document 1. Showing
		// 1 and 2 prints the links and the first enclosure's attributes.
		String out = start.run("action", "AddPresentationForPresentation", "1", scan.toString(), page.toString(), "+", "show", "1", "+", "show", "2");
		assertEquals(0, start.rc, out);
		assertTrue(out.contains("Связь -> [2] MNS_PRESENCLOSURE") && out.contains("Связь -> [3] MNS_PRESENCLOSURE"), out);
		String enclosure = out.substring(out.indexOf("Документ 2:"));
		assertTrue(enclosure.contains("FileName=scan.pdf") && enclosure.contains("PACKET_ID=" + packet), enclosure);
		// The enclosure takes over the reply's recipient 7701, the КодНО of the body.
		assertTrue(enclosure.contains("Адресат: 7701"), enclosure);

		Path reply = ImportFixture.xml(dir, "UT_OTVTRDOC", "7701000001770101001", "P2", "5.01", BODY);
		CompletableFuture<Void> review = Dialogs.answer(() -> Dialogs.press(ImportFixture.awaitReview(), "Импортировать все корректные"));
		// An XML file given to the process passes through the same review table as the import, so
		// that dialog is answered again before the run.
		out = Dialogs.returns(() -> start.run("action", "AddPresentationForPresentation", "1", reply.toString(), "+", "show", "4"));
		review.get(30, TimeUnit.SECONDS);
		assertEquals(0, start.rc, out);
		String formalised = out.substring(out.indexOf("Документ 4:"));
		// Document 4 is the next id after the two PDF enclosures. Its inn, kpp, kno and
		// AttachmentType come from the XML's НПЮЛ, КодНО and file type.
		assertTrue(formalised.contains("MNS_PRESENCLOSURE") && formalised.contains("inn = 7701000001") && formalised.contains("kpp = 770101001")
				&& formalised.contains("kno = 7701") && formalised.contains("AttachmentType = UT_OTVTRDOC"), formalised);
	}

	@Test
	void processRefusesAPresentationWithoutRecipients() throws Exception {
		Start start = new Start(dir, "Courier.Org=" + ImportFixture.org(dir));
		Path scan = dir.resolve("scan.pdf");
		Files.write(scan, "%PDF-1.4 scan".getBytes());
		// The OK button's text is read from UIManager, so it matches whatever label the current
		// look and feel gives the message dialog.
		CompletableFuture<Void> user = Dialogs.answer(() -> Dialogs.press(Dialogs.awaitMessage("Не назначены адресаты"),
				UIManager.getString("OptionPane.okButtonText")));
		String out = Dialogs.returns(() -> start.run("new", "MNS_PRESENTATION", "+", "action", "AddPresentationForPresentation", "1",
				scan.toString(), "+", "list"));
		user.get(30, TimeUnit.SECONDS);
		// The new document stays alone in the Draft folder and no enclosure appears, so the
		// refusal left nothing behind.
		assertTrue(out.contains("Папка Рабочие (Draft): 1\n") && !out.contains("MNS_PRESENCLOSURE"), out);
	}
}
