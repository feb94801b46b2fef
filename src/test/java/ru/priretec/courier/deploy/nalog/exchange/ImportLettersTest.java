/*
 * Tests the import of informal letters. MNSTxtImport gets files through a file chooser whose
 * answers are queued in advance, and MNSTxtImportDialog collects theme, office code and
 * description. The entered holder then feeds createText for the letter and createText_desc for
 * each enclosure file. The old format goes through ImportFreeFormatDocuments, which renames the
 * file, adds an .info file and keeps the original in a linked document. Dialogs are answered from
 * another thread while Dialogs.returns shows them.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.courier.format.legacy.exchange.oldformat.imports.ImportFreeFormatDocuments;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.waitpls.NullProgressIndicator;

import ru.priretec.courier.core.Dialogs;

/**
 * Импорт неформализованных писем (MNSTxtImport с диалогом MNSTxtImportDialog; старый формат -
 * ImportFreeFormatDocuments).
 */
class ImportLettersTest extends ImportFixture {

	@AfterEach
	void clearAnswers() {
		// Queued chooser answers are cleared after each test so one left unused cannot answer a
		// chooser in the next test.
		AdvancedFileChooser.clearAnswers();
	}

	@Test
	void letterEnteredInTheDialogBecomesALetterWithItsEnclosure() throws Exception {
		// A second office, 7702, is registered so the dialog accepts it as a destination.
		Session.getCoreManager().getOrgManager().save(new ExternalOrg(0, "7702", "ИФНС России N 2 по г. Москве"));
		MNSTxtImport imp = (MNSTxtImport) ExchangeSystemFactory.getInstance().getImportSystem("MNS_TEXT").createImport();
		imp.ip = new NullProgressIndicator();
		Path scan = dir.resolve("акт сверки.pdf");
		Files.write(scan, "%PDF-1.4 act".getBytes());
		// The queued answer makes getFile return the scan without waiting for a user.
		AdvancedFileChooser.addAnswer(new File[] { scan.toFile() });
		File[] files = Dialogs.returns(imp::getFile);
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			MNSTxtImportDialog dialog = Dialogs.await(MNSTxtImportDialog.class, d -> true);
			// Text field 0 is the theme, field 1 the office code and the text area the
			// description; they are set on the event thread.
			Dialogs.onEdt(() -> {
				java.util.List<JTextField> fields = Dialogs.find(dialog, JTextField.class);
				fields.get(0).setText("Акт сверки");
				fields.get(1).setText("7702");
				Dialogs.find(dialog, JTextArea.class).get(0).setText("Направляем подписанный акт сверки");
			});
			Dialogs.press(dialog, "ОК");
		});
		MNSFreeTypeDescHolder holder = Dialogs.returns(() -> {
			MNSTxtImportDialog dialog = new MNSTxtImportDialog((JDialog) null, new MNSFreeTypeDescHolder(), false, files[0].getName());
			dialog.setVisible(true);
			return dialog.getDescr();
		});
		user.get(30, TimeUnit.SECONDS);
		assertEquals("7702", holder.getKno());

		// createText returns the new letter, which is read back by its DBID to check what was
		// stored.
		Doc letter = DocumentFactory.getInstance().getDocument(Dialogs.returns(() -> imp.createText(holder)).getDBID());
		assertEquals("MNS_TEXT", letter.getType().getSystemName());
		assertEquals("7702", letter.getField("kno").getValue());
		assertEquals("Акт сверки", letter.getField("TEXTSUBJECT").getValue());
		assertEquals("Направляем подписанный акт сверки", letter.getField("PRICH").getValue());
		// Attachment 0 is the description with a <тема> element, and attachment 1 is the letter
		// text itself in windows-1251.
		DocAttach description = letter.getContent().getAttaches().getAttach(0);
		assertEquals("MNSNotSignописание", description.getAttachType().getSystemName());
		assertTrue(ImportFixture.text(description, "windows-1251").contains("<тема>Акт сверки</тема>"));
		DocAttach text = letter.getContent().getAttaches().getAttach(1);
		assertEquals("MNSобращение", text.getAttachType().getSystemName());
		assertEquals("Направляем подписанный акт сверки", ImportFixture.text(text, "windows-1251"));

		// The scanned file becomes a separate enclosure document keeping its original file name.
		Doc enclosure = DocumentFactory.getInstance().getDocument(Dialogs.returns(() -> imp.createText_desc(files[0])).getDBID());
		assertEquals("MNS_TEXTENCLOSURE", enclosure.getType().getSystemName());
		DocAttach scanAttach = enclosure.getContent().getAttaches().getAttach(0);
		assertEquals("MNSприложениеПисьма", scanAttach.getAttachType().getSystemName());
		assertEquals("акт сверки.pdf", scanAttach.getData().getTextParam(AttachParams.FileName));
	}

	@Test
	void letterDialogRequiresThemeDescriptionAndARegisteredOffice() throws Exception {
		Session.getCoreManager().getOrgManager().save(new ExternalOrg(0, "7702", "ИФНС России N 2 по г. Москве"));
		String ok = UIManager.getString("OptionPane.okButtonText");
		List<String> messages = new ArrayList<String>();
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			MNSTxtImportDialog dialog = Dialogs.await(MNSTxtImportDialog.class, d -> true);
			List<JTextField> fields = Dialogs.find(dialog, JTextField.class);
			// The office field starts out filled with 7701, the taxpayer's office.
			assertEquals("7701", fields.get(1).getText());
			// The click goes through invokeLater, so this thread is free to wait for the message
			// that the click opens.
			SwingUtilities.invokeLater(Dialogs.button(dialog, "ОК")::doClick);
			messages.add(confirm(ok));
			Dialogs.onEdt(() -> {
				fields.get(0).setText("Акт сверки");
				fields.get(1).setText("7799");
				Dialogs.find(dialog, JTextArea.class).get(0).setText("Прошу выслать акт сверки");
			});
			SwingUtilities.invokeLater(Dialogs.button(dialog, "ОК")::doClick);
			messages.add(confirm(ok));
			// The third OK succeeds only after the office is changed to the registered 7702; the
			// theme and description stay filled.
			Dialogs.onEdt(() -> fields.get(1).setText("7702"));
			Dialogs.press(dialog, "ОК");
		});
		MNSFreeTypeDescHolder holder = Dialogs.returns(() -> {
			MNSTxtImportDialog dialog = new MNSTxtImportDialog((JDialog) null, new MNSFreeTypeDescHolder(), false, "акт.pdf");
			dialog.setVisible(true);
			return dialog.getDescr();
		});
		user.get(30, TimeUnit.SECONDS);
		assertEquals("7702", holder.getKno());
		assertEquals("Акт сверки", holder.getTheme());
		assertEquals(List.of("Не заполнены обязательные к заполнению поля \"Тема\" или \"Описание\".",
				"Введенный номер ИФНС не зарегистрирован в системе!"), messages);

		// окно следующего файла закрыто кнопкой окна: отмена, как кнопкой Отмена, а не реквизиты прошлого файла
		CompletableFuture<Void> closing = Dialogs.answer(() -> {
			MNSTxtImportDialog dialog = Dialogs.await(MNSTxtImportDialog.class, d -> true);
			Dialogs.onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		});
		MNSFreeTypeDescHolder next = Dialogs.returns(() -> {
			// The previous holder is passed in; closing the window must still give null, not that
			// holder.
			MNSTxtImportDialog dialog = new MNSTxtImportDialog((JDialog) null, holder, false, "акт2.pdf");
			dialog.setVisible(true);
			return dialog.getDescr();
		});
		closing.get(30, TimeUnit.SECONDS);
		assertEquals(null, next);
	}

	/** Ждет сообщение (JOptionPane), закрывает его и возвращает текст. */
	private static String confirm(String ok) throws Exception {
		// Waits for any dialog holding a JOptionPane and takes its message text.
		JDialog message = Dialogs.await(JDialog.class, d -> !Dialogs.find(d, JOptionPane.class).isEmpty());
		String text = String.valueOf(Dialogs.find(message, JOptionPane.class).get(0).getMessage());
		Dialogs.press(message, ok);
		// Waits until the message is hidden so the next wait does not find the same dialog again.
		while (message.isShowing())
			Thread.sleep(50);
		return text;
	}

	@Test
	void oldFormatLetterIsImportedThroughFreeFormatDocuments() throws Exception {
		ImportFreeFormatDocuments imp = new ImportFreeFormatDocuments();
		// The old-format import is set up from the config node of the MNS_TEXT import system.
		imp.init(ExchangeSystemFactory.getInstance().getImportSystem("MNS_TEXT").getConfigNode());
		Path scan = dir.resolve("акт сверки.pdf");
		Files.write(scan, "%PDF-1.4 act".getBytes());
		AdvancedFileChooser.addAnswer(new File[] { scan.toFile() });
		// One queued file gives one imported letter, and importDoc returns 1.
		assertEquals(1, (int) Dialogs.returns(() -> imp.importDoc(new NullProgressIndicator(), dir.toString())));

		Doc letter = DocumentFactory.getInstance().getDocument(1);
		assertEquals("MNS_TEXT", letter.getType().getSystemName());
		assertEquals("7701", ImportFixture.destination(letter));
		// The two-digit current year goes into the renamed file name.
		String year = new SimpleDateFormat("yy").format(new Date());
		DocAttach scanAttach = letter.getContent().getAttaches().getAttach(0);
		assertEquals("MNSприложениеПисьма", scanAttach.getAttachType().getSystemName());
		// The name is P plus the INN, then the KPP, then the office code with the year, then eight
		// zeros. For example 7701000001, 770101001 and 7701 give
		// P7701000001_770101001_7701yy_00000000.pdf.
		String renamed = "P7701000001_770101001_7701" + year + "_00000000.pdf";
		assertEquals(renamed, scanAttach.getData().getTextParam(AttachParams.FileName));
		DocAttach info = letter.getContent().getAttaches().getAttach(1);
		assertEquals(renamed + ".info", info.getData().getTextParam(AttachParams.FileName));
		// The .info file starts with the sender INN (ИдОтпр) and the receiving office (ИдПол).
		assertTrue(ImportFixture.text(info, "windows-1251").startsWith("ИдОтпр:7701000001\nИдПол:7701\n"));

		// The first link of the letter points to a DESCRIPTION_DOC whose attachment text is the
		// original file name.
		Doc original = letter.getContent().getLinks().getLink(0).getLinkDoc();
		assertEquals("DESCRIPTION_DOC", original.getType().getSystemName());
		assertEquals("акт сверки.pdf", ImportFixture.text(original.getContent().getAttaches().getAttach(0), "windows-1251"));
	}
}
