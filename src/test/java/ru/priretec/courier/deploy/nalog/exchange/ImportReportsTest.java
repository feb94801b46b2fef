/*
 * Tests MNSDocImport for report files of several kinds. Files are written by ImportFixture.xml and
 * the import is prepared with preparefileImportMap and prepareTable. A helper thread drives the
 * ResultImportTable review dialog while review blocks the test thread. realImport then turns the
 * chosen files into documents, whose fields, tables and description attachments are checked
 * through DocumentFactory. One test exercises the viewer, editor and error protocol of the review
 * table, one the 2-НДФЛ import system, and one the search for explanatory-note files named inside
 * accounting reports.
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

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.ui.waitpls.NullProgressIndicator;

import ru.priretec.courier.core.Dialogs;
import ru.priretec.courier.core.Start;
import ru.priretec.courier.deploy.nalog.dialog.InfoDialog;

/**
 * Импорт отчетности нескольких видов через таблицу просмотра (MNSDocImport, ResultImportTable).
 */
class ImportReportsTest extends ImportFixture {

	/**
	 * Writes an NO_SRCHIS report for the given INN+KPP pair and file identifier. The body always
	 * names INN 7701000001, so passing a pair with another INN gives a file whose name and
	 * organisation disagree.
	 */
	static Path srchis(Path dir, String innKpp, String id) throws Exception {
		return ImportFixture.xml(dir, "NO_SRCHIS", innKpp, id, "5.01", "<Документ КНД=\"1110018\" ДатаДок=\"20.01.2026\" КодНО=\"7701\">\n"
				+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНП>\n"
				+ "<Подписант ПрПодп=\"1\"><ФИО Фамилия=\"Иванов\" Имя=\"Иван\"/></Подписант>\n"
				+ "<СодПерСвед ДатаСредСпЧисл=\"01.01.2026\" КолРаб=\"12\"/>\n</Документ>");
	}

	/**
	 * One 2-НДФЛ file with form version 5.04; that version is later read back from the document
	 * table.
	 */
	static Path ndfl2(Path dir) throws Exception {
		return ImportFixture.xml(dir, "NO_NDFL2", "7701000001770101001", "N1", "5.04",
				"<Документ КНД=\"1151078\" ДатаДок=\"20.01.2026\" НомСпр=\"1\" ОтчетГод=\"2025\" КодНО=\"7701\">\n"
						+ "<СвНА><СвНАЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНА>\n"
						+ "<ПолучДох ИННФЛ=\"770100000099\"><ФИО Фамилия=\"Петров\" Имя=\"Петр\"/></ПолучДох>\n"
						+ "<СведДох Ставка=\"13\" СумДохОбщ=\"100000.00\" НалИсчисл=\"13000\"/>\n</Документ>");
	}

	/** Импорт отчетности системы импорта system, как его готовит программа за проверкой лицензии. */
	static MNSDocImport reportImport(String system) throws Exception {
		// The progress indicator, message shower and empty file-property map are set before any
		// prepare or import call uses this instance.
		MNSDocImport imp = (MNSDocImport) ExchangeSystemFactory.getInstance().getImportSystem(system).createImport();
		imp.ip = new NullProgressIndicator();
		imp.show_messag = new ShowMessage(imp.ip);
		imp.fileProperty = new HashMap<String, ReportFileProperty>();
		return imp;
	}

	@Test
	void reportsOfSeveralTypesGoThroughTheReviewTableAndTheSelectedOnesBecomeDocuments() throws Exception {
		MNSDocImport imp = reportImport("MNS_REPORTS");
		// This name carries INN 7709999999 while the organisation's is 7701000001. The file is
		// still listed in the table, but its error protocol reports the mismatch.
		String wrongInn = "NO_SRCHIS_7701_7701_7709999999770101001_20260120_S2.xml";
		File[] files = { srchis(dir, "7701000001770101001", "S1").toFile(), ndfl2(dir).toFile(),
				srchis(dir, "7709999999770101001", "S2").toFile() };
		imp.preparefileImportMap(files);
		Map<String, FileAttributeHolder> prepared = imp.prepareTable(files);

		// форма отчетности пользователя (Nalog/XSL/КНД_версия.xsl) и программы просмотра рабочего каталога
		Path xsl = Files.writeString(Files.createDirectories(Path.of("Nalog", "XSL")).resolve("1110018_5.01.xsl"), "<xsl:stylesheet version=\"1.0\""
				+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\"><html><body>Работников:"
				+ " <xsl:value-of select=\"//СодПерСвед/@КолРаб\"/></body></html></xsl:template></xsl:stylesheet>");
		// The stylesheet written above is named КНД_version, 1110018_5.01, matching the first
		// file's КНД and ВерсФорм, and it prints КолРаб. The batch files from Start.viewer are
		// launched to view and edit, and the path each receives is read back from viewed.txt or
		// edited.txt.
		Path viewed = dir.resolve("viewed.txt"), edited = dir.resolve("edited.txt");
		Path viewer = Start.viewer("cstart.bat", viewed), editor = Start.viewer("cstart1.bat", edited);
		// A one-element array lets the lambda on the dialog thread hand the protocol text back to
		// the test thread.
		String[] protocol = new String[1];
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			ResultImportTable review = ImportFixture.awaitReview();
			JTable grid = Dialogs.find(review, JTable.class).get(0);
			assertEquals(3, grid.getRowCount());
			Dialogs.onEdt(() -> {
				// Column 3 holds the file name. The first file is selected so that viewing and
				// editing act on it.
				for (int r = 0; r < grid.getRowCount(); r++)
					if (grid.getValueAt(r, 3).equals(files[0].getName()))
						grid.setRowSelectionInterval(r, r);
			});
			// The second table lists forms for the selected file; its first row is the stylesheet
			// written above.
			JTable forms = Dialogs.find(review, JTable.class).get(1);
			Dialogs.onEdt(() -> forms.setRowSelectionInterval(0, 0));
			Dialogs.press(review, "Просмотреть документ");
			Dialogs.press(review, "Редактировать файл");
			// Column 0 is the import flag. Every row is ticked, and the wrong-INN row is then
			// selected so its error can be viewed.
			Dialogs.onEdt(() -> {
				for (int r = 0; r < grid.getRowCount(); r++) {
					grid.setValueAt(true, r, 0);
					if (grid.getValueAt(r, 3).equals(wrongInn))
						grid.setRowSelectionInterval(r, r);
				}
			});
			// the protocol is a modal window: the press returns when it is closed
			SwingUtilities.invokeLater(Dialogs.button(review, "Просмотреть ошибку")::doClick);
			// The error protocol is an InfoDialog whose first text area holds the check messages.
			InfoDialog errors = Dialogs.await(InfoDialog.class, d -> true);
			protocol[0] = Dialogs.find(errors, JTextArea.class).get(0).getText();
			Dialogs.press(errors, "OK");
			// This closes the table and review returns the chosen files. The wrong-INN file is
			// left out even though it was ticked, which leaves two.
			Dialogs.press(review, "Импортировать выбранные");
		});
		List<File> chosen;
		try {
			chosen = ImportFixture.review(imp, prepared);
			user.get(30, TimeUnit.SECONDS);
			// The viewer was handed an HTML file next to the stylesheet, named after the first XML
			// file and rendered with КолРаб 12. The editor was handed the XML file itself.
			Path html = Path.of(Start.viewed(viewed).trim());
			assertEquals(Path.of("Nalog", "XSL", "NO_SRCHIS_7701_7701_7701000001770101001_20260120_S1.html").toAbsolutePath(), html);
			assertTrue(Files.readString(html).contains("Работников: 12"), Files.readString(html));
			assertEquals(files[0].getPath(), Start.viewed(edited).trim());
		} finally {
			// The batch files and stylesheet lie outside the temp directory, so they are deleted
			// here even when an assertion fails.
			Files.delete(viewer);
			Files.delete(editor);
			Files.delete(xsl);
		}
		assertTrue(protocol[0].contains("ИНН в имени файла: 7709999999 не соответствует ИНН организации"), protocol[0]);
		assertEquals(2, chosen.size());
		// Both chosen files become documents, 1 for the NO_SRCHIS report and 2 for 2-НДФЛ.
		assertEquals(2, (int) Dialogs.returns(() -> imp.realImport(chosen)));

		Doc srchis = DocumentFactory.getInstance().getDocument(1);
		assertEquals("MNS_DECLARATION", srchis.getType().getSystemName());
		assertEquals("Сведения о среднесписочной численности работников", srchis.getName());
		assertEquals("NO_SRCHIS", srchis.getField("AttachmentType").getValue());
		// The first row of Table_MNSDocs stores the КНД, and for 2-НДФЛ also the form version
		// checked below.
		assertEquals("1110018", srchis.getContent().getTable("Table_MNSDocs").getValue(0, "TDL_DECL_CODE"));
		assertEquals("NO_SRCHIS_7701_7701_7701000001770101001_20260120_S1.xml",
				srchis.getContent().getAttaches().getAttach(0).getData().getTextParam(AttachParams.FileName));
		// Attachment 1 is the generated description. Its name and content depend on the report
		// kind: TR_DEKL.xml here, TR_NDFL2.xml for 2-НДФЛ.
		DocAttach decl = srchis.getContent().getAttaches().getAttach(1);
		assertEquals("TR_DEKL.xml", decl.getData().getTextParam(AttachParams.FileName));
		assertTrue(ImportFixture.text(decl, "windows-1251").contains("<КНДФормы>1110018</КНДФормы>"));
		// The destination is the КодНО of the report body.
		assertEquals("7701", ImportFixture.destination(srchis));

		Doc ndfl = DocumentFactory.getInstance().getDocument(2);
		assertEquals("Справка о доходах физического лица (2-НДФЛ)", ndfl.getName());
		assertEquals("5.04", ndfl.getContent().getTable("Table_MNSDocs").getValue(0, "TDL_FORM_FORMAT"));
		DocAttach ndflDescription = ndfl.getContent().getAttaches().getAttach(1);
		assertEquals("TR_NDFL2.xml", ndflDescription.getData().getTextParam(AttachParams.FileName));
		assertTrue(ImportFixture.text(ndflDescription, "windows-1251").contains("<имяФормы>2-НДФЛ</имяФормы>"));
	}

	@Test
	void theTwoNdflImportMakesDocumentsOfTheTwoNdflFlowWithTheirDescription() throws Exception {
		// No review table is used here: prepareTable's result is ignored and realImport gets the
		// file list directly. The result is a document of the MNS_2NDFL type.
		MNSDocImport imp = reportImport("MNS_2NDFL");
		File[] files = { ndfl2(dir).toFile() };
		imp.preparefileImportMap(files);
		imp.prepareTable(files);
		assertEquals(1, (int) Dialogs.returns(() -> imp.realImport(List.of(files))));

		Doc ndfl = DocumentFactory.getInstance().getDocument(1);
		assertEquals("MNS_2NDFL", ndfl.getType().getSystemName());
		assertEquals("7701000001", ndfl.getField("inn").getValue());
		assertEquals("TR_NDFL2.xml", ndfl.getContent().getAttaches().getAttach(1).getData().getTextParam(AttachParams.FileName));
		assertEquals("7701", ImportFixture.destination(ndfl));
	}

	@Test
	void accountingReportsChosenInANewFolderGetTheNotesBesideThemAndAMissingNoteIsAskedFor() throws Exception {
		// The reports go into their own folder, so the import path set below points at a directory
		// holding just these files and their notes.
		Path folder = Files.createDirectories(dir.resolve("Отчетность"));
		File[] files = new File[3];
		String[] notes = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each report's ПояснЗап names its own note PDF, B11 to B13. Only the first two notes
			// are written, so the third must be reported as missing.
			notes[i] = "NO_BUHPZ_7701_7701_7701000001770101001_20260120_B1" + (i + 1) + ".pdf";
			files[i] = ImportFixture.xml(folder, "NO_BUHOTCH", "7701000001770101001", "B1" + (i + 1), "5.03",
					"<Документ КНД=\"0710099\" ДатаДок=\"20.01.2026\" Период=\"34\" ОтчетГод=\"2025\" КодНО=\"7701\">\n"
							+ "<СвНП><НПЮЛ НаимОрг=\"ООО Пример\" ИННЮЛ=\"7701000001\" КПП=\"770101001\"/></СвНП>\n<ПояснЗап НаимФайлПЗ=\""
							+ notes[i] + "\"/>\n</Документ>").toFile();
			if (i < 2)
				Files.writeString(folder.resolve(notes[i]), "%PDF");
		}
		// importDoc за проверкой лицензии: каталог выбранных файлов - путь импорта
		MNSDocImport imp = reportImport("MNS_REPORTS");
		// getImportPath is called first, and the import path is then set to the reports folder,
		// where the notes are found.
		imp.getImportPath();
		imp.setImportPath(files[0].getParent());
		imp.preparefileImportMap(files);
		imp.prepareTable(files);
		String[] messages = new String[3];
		// A "Результат импорта" dialog appears for each report. It is matched by the note name in
		// its text, so the messages stay in report order. Found notes are confirmed with ОК; for
		// the missing one, Нет declines the manual search.
		CompletableFuture<Void> user = Dialogs.answer(() -> {
			for (int i = 0; i < 3; i++) {
				String note = notes[i];
				JDialog result = Dialogs.await(JDialog.class, d -> "Результат импорта".equals(d.getTitle())
						&& Dialogs.find(d, JTextArea.class).stream().anyMatch(t -> t.getText().contains(note)));
				messages[i] = Dialogs.find(result, JTextArea.class).get(0).getText();
				Dialogs.press(result, i < 2 ? "ОК" : "Нет");
			}
		});
		// All three reports are imported even though one note is missing.
		assertEquals(3, (int) Dialogs.returns(() -> imp.realImport(List.of(files))));
		user.get(30, TimeUnit.SECONDS);
		for (int i = 0; i < 2; i++) {
			assertEquals("Прикреплены документы:\n" + notes[i] + "\n", messages[i]);
			// Reports get ids 1 and 3 and their notes 2 and 4, so 2*i+1 picks report i: i=0 gives
			// 1, i=1 gives 3. Each report's first link is its note, whose first attachment carries
			// the note's file name.
			Doc note = DocumentFactory.getInstance().getDocument(2 * i + 1).getContent().getLinkList().get(0).getLinkDoc();
			assertEquals(notes[i], note.getContent().getAttaches().getAttach(0).getData().getTextParam(AttachParams.FileName));
		}
		// For the missing note, the message lists it and asks whether to search by hand.
		assertEquals("Не найден(ы) документ(ы):\n" + notes[2] + "\nВыполнить поиск документа вручную?", messages[2]);
	}
}
